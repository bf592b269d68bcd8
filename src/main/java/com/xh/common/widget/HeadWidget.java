/*
 * Builds a vertical LinearLayout that holds a fixed-height title TextView above a layout inflated
 * from a resource id. The constructor does all the building; afterwards the class only hands out
 * the root and changes the title's text.
 */
package com.xh.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xh.assist.R;

/**
 * A title bar above the activity's layout. getContentView() is the whole, to be set as the
 * activity's content.
 */
public class HeadWidget {

    /**
     * Root of the built view tree; it fills its parent in both directions, so it can serve as the
     * whole screen.
     */
    private final LinearLayout contentView;
    private final TextView titleView;

    public HeadWidget(Activity activity, int layoutResId) {
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleView = new TextView(activity);
        titleView.setBackgroundColor(ContextCompat.getColor(activity, R.color.main_color));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        // 48dp turned into pixels for this screen's density, e.g. 48 × 3.0 = 144 px on a
        // density-3.0 display; the cast drops any fraction.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                activity.getResources().getDisplayMetrics());
        // The title spans the full width at that fixed height, and is added first so it sits on
        // top.
        contentView.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // The layout takes all the height left under the title bar.
        View layout = LayoutInflater.from(activity).inflate(layoutResId, contentView, false);
        contentView.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Only the text changes; the colours, size and gravity set in the constructor stay as they
     * are.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
