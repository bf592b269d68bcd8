package com.xh.common.util;

/**
 * Log 标记
 */

public interface _Tag {
    String tag = "[assist]";
}
