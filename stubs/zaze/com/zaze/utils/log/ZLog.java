/** Stand-in for the zaze utility library's ZLog (not served by any registry): hands log lines to android.util.Log. */
package com.zaze.utils.log;

import android.util.Log;

public class ZLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
