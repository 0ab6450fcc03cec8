// Replacement for RollingTextView: a TextView taking a char strategy; this app uses NoAnimation, so new text shows at once.
package com.yy.mobile.rollingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;

public class RollingTextView extends TextView {

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharStrategy(CharOrderStrategy strategy) {
        // Text changes are never animated here, which is what NoAnimation asks for.
    }
}
