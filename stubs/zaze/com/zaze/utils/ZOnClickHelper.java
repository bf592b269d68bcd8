/** Stand-in for the zaze utility library's ZOnClickHelper (not served by any registry): sets a view's click listener. */
package com.zaze.utils;

import android.view.View;

public class ZOnClickHelper {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
