/** Stand-in for the XXPermissions library's OnPermissionCallback (its registry is not reachable here): answer of a permission request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some or all permissions are granted.
     *
     * @param permissions the granted ones
     * @param allGranted  whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Some permissions are denied.
     *
     * @param permissions   the denied ones
     * @param doNotAskAgain whether one of them may not be asked for again
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
