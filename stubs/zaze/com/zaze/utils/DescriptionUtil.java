/** Stand-in for the zaze utility library's DescriptionUtil (not served by any registry): human-readable byte sizes. */
package com.zaze.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DescriptionUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Byte count with a 1024 step and at most two decimals, e.g. 1536 gives "1.5KB", 100 gives
     * "100B".
     */
    public static String toByteUnit(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + UNITS[unit];
    }
}
