/*
 * Tests the Kotlin permission helpers in XXPermissionsExtKt under Robolectric on a bare
 * ComponentActivity. Each callback appends a string to calls, and the tests compare that list's
 * printed form, so the order of callbacks matters. TestEnv.answer supplies the user's reply after
 * a request is made. Robolectric shadows report the last requested permission, toasts and
 * activities started for a result. The dialog test uses MainActivity because
 * showSpecialPermissionDeniedDialog is defined there.
 */
package com.xh.common.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

import com.xh.assist.MainActivity;
import com.xh.assist.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class XXPermissionsExtTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity.
     * setup() takes it through create, start and resume before any request is made.
     */
    private final ComponentActivity a = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    /**
     * Each test gets an empty list. Assertions compare its toString, such as "[denied false,
     * denied true]".
     */
    private final List<String> calls = new ArrayList<>();

    @Test // J13: an empty list counts as granted, at once and without a request
    public void emptyListIsGranted() {
        assertTrue(XXPermissionsExtKt.isGrantedPermission(a, Collections.emptyList()));
        // Kotlin's () -> Unit is Function0<Unit> in Java, so the lambda must return Unit.INSTANCE.
        // The test passes null for the callbacks it does not expect to run.
        XXPermissionsExtKt.onRequestAllPermissions(a, "x", Collections.emptyList(), true, null,
                () -> { calls.add("granted"); return Unit.INSTANCE; }, null);
        // The granted callback ran once and had already run when the call returned.
        assertEquals("[granted]", calls.toString());
        // A null last-requested permission shows that no runtime request reached the activity.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test // J13: a camera denial reaches onDeniedT(false) with the toast; a permanent one opens the settings page
    public void cameraDenials() {
        // With the rationale flag true, the next assertion expects onDenied to receive false.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request();
        // The denial callback has run by the time answer returns, because the assertions that
        // follow do not idle any looper.
        TestEnv.answer(a, false);
        assertEquals("[denied false]", calls.toString());
        assertEquals("获取相机权限失败", ShadowToast.getTextOfLatestToast());
        // With the rationale flag false, the second denial counts as permanent, so d is true and
        // the settings page opens.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        request();
        TestEnv.answer(a, false);
        assertEquals("[denied false, denied true]", calls.toString());
        // The settings page is started for a result, so it appears only in
        // getNextStartedActivityForResult.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "package:" data URI selects this app's details page.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    @Test // J13: the special-permission dialog's 确定 opens the overlay settings page
    public void specialPermissionDialogOpensSettings() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears anything MainActivity started during setup, so the final lookup sees only the
        // intent started by the dialog's button.
        shadowOf(m).clearNextStartedActivities();
        m.showSpecialPermissionDeniedDialog(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is delivered through a message on the main looper, so idling the looper is
        // what makes the settings activity start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(m).getNextStartedActivityForResult().intent.getAction());
    }

    private void request() {
        // The denied lambda receives a Boolean, which string concatenation turns into "true" or
        // "false".
        XXPermissionsExtKt.requestCameraPermission(a, d -> { calls.add("denied " + d); return Unit.INSTANCE; },
                () -> { calls.add("granted"); return Unit.INSTANCE; });
    }
}
