package com.xh.assist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalnerex.provider.core.db.CPVDUserData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Shared test fixture: the stub server on 127.0.0.1:80 (the app's host names resolve there through
 * stubs/server/hosts) serving a temporary data folder, the signed-in user, and a wait that runs
 * the main looper while background work goes on.
 */
public final class TestEnv {
    private static Path data;

    private TestEnv() {
    }

    /** The data folder the server serves, started once per test JVM. */
    public static synchronized Path server() throws IOException {
        if (data == null) {
            data = Files.createTempDirectory("stub-data");
            StubServer.start(data, 80);
        }
        return data;
    }

    /** Writes a file the server answers at this path. */
    public static void serve(String path, String content) throws IOException {
        Path file = server().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in the user given as JSON (null signs out). */
    public static void user(String json) throws IOException {
        if (json == null) {
            System.clearProperty("xh.user.file");
        } else {
            Path file = Files.createTempFile("user", ".json");
            Files.write(file, json.getBytes(StandardCharsets.UTF_8));
            System.setProperty("xh.user.file", file.toString());
        }
        CPVDUserData.clearCache(CPVDUserData.getKey());
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Answers the activity's pending permission request as the system does (grant or deny), and
     * ends the request so a new one can be made; returns the permissions asked for.
     */
    public static String[] answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
        }
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return r.requestedPermissions;
    }
}
