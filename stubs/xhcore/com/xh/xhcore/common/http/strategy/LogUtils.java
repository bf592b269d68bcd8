/**
 * Stand-in for the xhcore framework's LogUtils: debug and info lines written to android.util.Log.
 */
package com.xh.xhcore.common.http.strategy;

import android.util.Log;

public class LogUtils {
    private static final String DEFAULT_TAG = "XHLog";

    private LogUtils() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
