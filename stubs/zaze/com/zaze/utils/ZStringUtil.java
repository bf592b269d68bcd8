/** Stand-in for the zaze utility library's ZStringUtil (not served by any registry): String.format that never throws. */
package com.zaze.utils;

import java.util.IllegalFormatException;

public class ZStringUtil {

    /**
     * Formats like {@link String#format(String, Object...)}; a format the arguments do not fit is
     * returned unformatted instead of throwing.
     */
    public static String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
