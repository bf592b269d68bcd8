/*
 * Checks that getPermissionNames joins the display names of known permissions with commas and
 * drops unknown ones; comparing as sets allows any order.
 */
package com.xh.assist.manager;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class PermissionManagerTest {

    @Test // J13: names joined with "," and unknown permissions dropped
    public void namesJoinedWithoutUnknown() {
        String names = PermissionManager.INSTANCE.getPermissionNames(Arrays.asList(
                Manifest.permission.CAMERA, "x.UNKNOWN", Manifest.permission.READ_PHONE_STATE));
        assertEquals(new HashSet<>(Arrays.asList("打开相机", "读取手机状态")), new HashSet<>(Arrays.asList(names.split(","))));
        // The length check rules out stray separators left by the dropped entry: "打开相机,,读取手机状态"
        // would be one character longer.
        assertEquals("打开相机,读取手机状态".length(), names.length());
    }
}
