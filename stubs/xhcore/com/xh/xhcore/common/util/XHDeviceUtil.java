/**
 * Stand-in for the xhcore framework's XHDeviceUtil: a stable id for this install, a random UUID
 * made once and kept in the app's SharedPreferences.
 */
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XHDeviceUtil {
    private static final String PREFS = "xh_device";
    private static final String KEY_UUID = "uuid";
    private static String uuid;

    private XHDeviceUtil() {
    }

    /** Without a context the id lives only as long as the process. */
    public static synchronized String getUUID(Context context) {
        if (uuid != null) {
            return uuid;
        }
        if (context == null) {
            uuid = UUID.randomUUID().toString();
            return uuid;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_UUID, null);
        if (stored == null || stored.isEmpty()) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, stored).commit();
        }
        uuid = stored;
        return uuid;
    }
}
