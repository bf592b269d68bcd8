/*
 * Drives MainActivity's launch permission flow under Robolectric. Each test builds the activity,
 * which makes its permission request during setup, and answers that request through
 * TestEnv.answer. The test then checks what the activity does next. Granting starts
 * NetCheckSampleActivity and finishes. A denial where the system would show a rationale leads to a
 * new request. A denial without that flag opens a dialog whose negative button finishes the
 * activity.
 */
package com.xh.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.xh.assist.netcheck.ui.impl.NetCheckSampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Only denialAsksAgain uses these, to set the rationale flag; grantedOpensCheckScreen checks
     * only that three permissions were asked for.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test // J1: with the permissions granted the launch opens the check screen and finishes
    public void grantedOpensCheckScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // answer returns the permissions the pending request asked for, so this counts them after
        // granting all of them.
        assertEquals(3, TestEnv.answer(a, true).length);
        assertEquals(NetCheckSampleActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test // J1: a denial asks again instead of going on
    public void denialAsksAgain() {
        // Marking every permission as one the system would explain sends the denial down the
        // ask-again path rather than the dialog path.
        for (String p : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.answer(a, false);
        // answer clears the last request before replying, so a non-null request here can only be a
        // new one made after the denial.
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());
    }

    @Test // J1: a permanent denial explains in a dialog; 取消 closes the app
    public void permanentDenialExplains() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rationale flag is not set here, so the same denial takes the dialog path.
        TestEnv.answer(a, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("相关权限"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets work queued by the click happen before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
