/** Stand-in for the XXPermissions library (its registry is not reachable here): checks and requests runtime permissions through the activity's ActivityResultRegistry, opens the app's settings page. */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final String TAG = "XXPermissions";
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Context context;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /**
     * Adds permissions to ask for.
     */
    public XXPermissions permission(List<String> permissions) {
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
        return this;
    }

    /**
     * Asks for the permissions not granted yet. All granted already: onGranted(all, true) at once.
     * Otherwise the missing ones are asked through the activity; on its answer onGranted(granted,
     * allGranted) when any is granted, then onDenied(denied, doNotAskAgain) when any is denied.
     */
    public void request(final OnPermissionCallback callback) {
        final List<String> requested = new ArrayList<>(permissions);
        final List<String> missing = new ArrayList<>();
        for (String permission : requested) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(requested), true);
            }
            return;
        }
        final ComponentActivity activity = findComponentActivity(context);
        if (activity == null) {
            // Without an activity no one can be asked: the missing ones stay denied.
            Log.w(TAG, "no activity to ask for " + missing + " from " + context);
            dispatch(context, null, requested, null, callback);
            return;
        }
        final String key = "XXPermissions#request#" + NEXT_KEY.incrementAndGet();
        final ActivityResultLauncher<String[]>[] holder = newLauncherHolder();
        holder[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        if (holder[0] != null) {
                            holder[0].unregister();
                        }
                        dispatch(activity, activity, requested, result, callback);
                    }
                });
        holder[0].launch(missing.toArray(new String[0]));
    }

    /**
     * Whether every permission in the list is granted.
     */
    public static boolean isGranted(Context context, List<String> permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = applicationDetailsIntent(context);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens this app's page in the system settings; back from it, reports onGranted() when all the
     * permissions are granted, else onDenied(). The return can only be seen from an activity: from
     * another context the page is opened and the callback is not called.
     */
    public static void startPermissionActivity(Context context, final List<String> permissions,
                                               final OnPermissionPageCallback callback) {
        final ComponentActivity activity = findComponentActivity(context);
        if (activity == null || callback == null) {
            startPermissionActivity(context, permissions);
            return;
        }
        final String key = "XXPermissions#page#" + NEXT_KEY.incrementAndGet();
        final ActivityResultLauncher<Intent>[] holder = newIntentLauncherHolder();
        holder[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (holder[0] != null) {
                            holder[0].unregister();
                        }
                        if (isGranted(activity, permissions)) {
                            callback.onGranted();
                        } else {
                            callback.onDenied();
                        }
                    }
                });
        holder[0].launch(applicationDetailsIntent(activity));
    }

    /**
     * Sorts the requested permissions into granted (by the answer, or by their state now) and
     * denied, and tells the callback. doNotAskAgain: the activity may not ask again for some
     * denied permission (no activity: false).
     */
    private static void dispatch(Context context, Activity activity, List<String> requested,
                                 Map<String, Boolean> answer, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : requested) {
            if ((answer != null && Boolean.TRUE.equals(answer.get(permission))) || isGranted(context, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = false;
            if (activity != null) {
                for (String permission : denied) {
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        doNotAskAgain = true;
                        break;
                    }
                }
            }
            callback.onDenied(denied, doNotAskAgain);
        }
    }

    /**
     * One permission's state. The special ones (overlay, write settings, install packages) count
     * as granted when their settings switch is on, too.
     */
    private static boolean isGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        try {
            switch (permission) {
                case Manifest.permission.SYSTEM_ALERT_WINDOW:
                    return Settings.canDrawOverlays(context);
                case Manifest.permission.WRITE_SETTINGS:
                    return Settings.System.canWrite(context);
                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && context.getPackageManager().canRequestPackageInstalls();
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Intent applicationDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    private static ComponentActivity findComponentActivity(Context context) {
        Activity activity = findActivity(context);
        return activity instanceof ComponentActivity ? (ComponentActivity) activity : null;
    }

    @SuppressWarnings("unchecked")
    private static ActivityResultLauncher<String[]>[] newLauncherHolder() {
        return (ActivityResultLauncher<String[]>[]) new ActivityResultLauncher[1];
    }

    @SuppressWarnings("unchecked")
    private static ActivityResultLauncher<Intent>[] newIntentLauncherHolder() {
        return (ActivityResultLauncher<Intent>[]) new ActivityResultLauncher[1];
    }
}
