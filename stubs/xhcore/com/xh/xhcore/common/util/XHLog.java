/**
 * Stand-in for the xhcore framework's XHLog: log lines to android.util.Log, formatted with
 * String.format only when arguments are given.
 */
package com.xh.xhcore.common.util;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public class XHLog {
    private XHLog() {
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException | NullPointerException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
