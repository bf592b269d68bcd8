/**
 * Stand-in for the xhcore framework's XHScreenUtil: the screen size in pixels from the display
 * metrics of the application context (or of the system resources before there is one).
 */
package com.xh.xhcore.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.xh.xhcore.common.base.XhBaseApplication;

public class XHScreenUtil {
    private XHScreenUtil() {
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = XhBaseApplication.mContext != null
                ? XhBaseApplication.mContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
