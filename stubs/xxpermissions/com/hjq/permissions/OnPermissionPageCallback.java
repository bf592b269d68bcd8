/** Stand-in for the XXPermissions library's OnPermissionPageCallback (its registry is not reachable here): outcome of the app's settings page. */
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    /** Back from the settings page with all the permissions granted. */
    void onGranted();

    /** Back from the settings page with some permission still denied. */
    default void onDenied() {
    }
}
