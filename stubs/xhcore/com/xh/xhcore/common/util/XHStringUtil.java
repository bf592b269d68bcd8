/**
 * Stand-in for the xhcore framework's XHStringUtil: null-safe string checks.
 */
package com.xh.xhcore.common.util;

public class XHStringUtil {
    private XHStringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** "" for null, otherwise the text itself. */
    public static String null2Length0(String text) {
        return text == null ? "" : text;
    }
}
