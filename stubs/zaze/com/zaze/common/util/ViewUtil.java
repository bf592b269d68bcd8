/** Stand-in for the zaze utility library's ViewUtil (not served by any registry): view lookup. */
package com.zaze.common.util;

import android.view.View;

public class ViewUtil {

    /**
     * The view with id below view (view itself included); null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findView(View view, int id) {
        return view == null ? null : (V) view.findViewById(id);
    }
}
