/** Stand-in for the zaze utility library's ActivityUtil (not served by any registry): starts an activity. */
package com.zaze.common.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    /**
     * Starts activity class cls from activity, then finishes activity when finish is true.
     */
    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        if (finish) {
            activity.finish();
        }
    }
}
