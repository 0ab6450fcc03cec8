/*
 * Feeds a ViewPager with pages that were inflated in advance. Each page gets an image and a
 * two-part title, and all three lists are read at the same position. The page count comes only
 * from viewList, so imageIds and titleList must be at least as long as it.
 */
package com.fenrotix.personal.index.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fenrotix.personal.R;

import java.util.ArrayList;

public class ImageTitlePagerAdapter extends PagerAdapter {

    /**
     * The same View objects are added and removed again as pages scroll, so they are reused rather
     * than inflated again.
     */
    ArrayList<View> viewList;
    ArrayList<Integer> imageIds;
    String[] titleList;

    public ImageTitlePagerAdapter(ArrayList<View> viewList, ArrayList<Integer> imageIds,
                                  String[] titleList) {
        this.viewList = viewList;
        this.imageIds = imageIds;
        this.titleList = titleList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the page View itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view from the pager and keeps it in viewList for later use.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = viewList.get(position);
        ImageView iv = view.findViewById(R.id.iv);
        TextView tv_product_name = view.findViewById(R.id.tv_product_name);
        TextView tv_second_product_name = view.findViewById(R.id.tv_second_product_name);

        // 标题格式为 "主标题-副标题"
        String[] split = titleList[position].split("-");
        // Each title must contain a "-": "A-B" gives "A" and "B". With "A-B-C", the "C" is
        // dropped.
        tv_product_name.setText(split[0]);
        tv_second_product_name.setText(split[1]);

        // The image is reloaded by resource id each time the page is attached.
        Glide.with(view.getContext()).load(imageIds.get(position)).into(iv);
        container.addView(view);
        return viewList.get(position);
    }
}
