// Replacement for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: the members this app calls.
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public <T extends View> T getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    /** visible false hides the view (GONE). */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
