// Replacement for FlycoRoundView's RoundRelativeLayout: a RelativeLayout whose colour background gets rounded corners.
package com.flyco.roundview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable rounded = new GradientDrawable();
            rounded.setColor(((ColorDrawable) getBackground()).getColor());
            // Radius fixed at 8 dp; the library takes it from its XML attributes.
            rounded.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            setBackground(rounded);
        }
    }
}
