/*
 * Extension functions that wrap XXPermissions to check and request Android runtime permissions.
 * Each request helper goes through Context.onRequestAllPermissions, which skips empty lists and
 * otherwise builds a library request and passes it to requestAllPermissions. That function turns
 * the library's results into the caller's granted and denied lambdas, shows toasts, and on a
 * permanent denial opens the system permission page. Each check helper ends in
 * Context.isGrantedPermission.
 */
package com.xh.common.ext

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions

/**
 * 批量申请权限,如果第一次拒绝还可再次申请,再次拒绝不能申请需要手动去打开
 */
fun XXPermissions.requestAllPermissions(
    permissionInfo: String,
    context: Context,
    useDefDenied: Boolean = true, onGranted: () -> Unit,
    onDenied: ((doNotAskAgain: Boolean) -> Unit)? = null, autoApplyPermissions: (() -> Unit)? = null
) {
    // The caller's onGranted runs only when allGranted is true, so a partial grant calls nothing
    // from this method.
    request(object : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            if (allGranted) {
                onGranted.invoke()
            }
        }

        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
            super.onDenied(permissions, doNotAskAgain)
            // The caller hears of the denial first, before useDefDenied is checked, so with
            // useDefDenied false the caller alone handles it, with no toast and no settings page.
            onDenied?.invoke(doNotAskAgain)
            if (useDefDenied.not()) return
            if (doNotAskAgain) {
                toast("被永久拒绝授权，请手动授予${permissionInfo}权限")
                try {
                    // A result callback is attached only for an Activity with exactly one denied
                    // permission. For example, if both storage permissions are permanently denied,
                    // the else branch opens the page and reports nothing back. A denial on the
                    // page reaches the caller as onDenied(false).
                    if (context is Activity && permissions.size == 1) {
                        XXPermissions.startPermissionActivity(context, permissions,object : OnPermissionPageCallback{
                            override fun onGranted() {
                                onGranted.invoke()
                            }
                            override fun onDenied() {
                                super.onDenied()
                                onDenied?.invoke(false)
                            }
                        })
                    } else {
                        XXPermissions.startPermissionActivity(context, permissions)
                    }
                } catch(e:Throwable) {
                    e.printStackTrace()
                    // invoke() returns Unit, which is non-null, so the run block clears user data
                    // only when autoApplyPermissions is null.
                    autoApplyPermissions?.invoke()?:run { context.clearApplicationUserData() }
                }
            } else {
                toast("获取${permissionInfo}权限失败")
            }
        }
    })
}

/**
 * Wipes this app's data through ActivityManager. Below KITKAT it does nothing, and any failure is
 * only printed.
 */
fun Context.clearApplicationUserData() {
    (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
        ?.apply {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                runCatching { clearApplicationUserData() }
                    .onFailure { it.printStackTrace() }
            }
        }
}

/**
 * 申请权限
 */
fun Activity.requestCameraPermission(
    onDeniedT: ((doNotAskAgain: Boolean) -> Unit)? = null,
    onGrantedT: () -> Unit
) {
    // Requests the camera permission with the default denial handling: a toast, plus the settings
    // page after a permanent denial.
    onRequestAllPermissions(
        "相机", arrayListOf(Manifest.permission.CAMERA),
        onDeniedT = onDeniedT,
        onGrantedT = onGrantedT
    )
}

fun Activity.requestFilePermission(
    onDeniedT: ((doNotAskAgain: Boolean) -> Unit)? = null,
    onGrantedT: () -> Unit
) {
    // Both storage permissions are requested together, so onGrantedT needs both of them granted.
    onRequestAllPermissions(
        "文件读写", arrayListOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        onDeniedT = onDeniedT,
        onGrantedT = onGrantedT
    )
}

/**
 * 申请权限
 */
fun Activity.onRequestAllPermissions(
    permissionInfo: String,
    permissions: List<String>,
    useDefDenied: Boolean = true, onDeniedT: ((doNotAskAgain: Boolean) -> Unit)? = null, onGrantedT: () -> Unit,
    autoApplyPermissions: (() -> Unit)? = null
) {
    (this as Context).onRequestAllPermissions(permissionInfo, permissions, useDefDenied, onDeniedT, onGrantedT, autoApplyPermissions)
}


/**
 * 申请权限
 */
fun Context.onRequestAllPermissions(
    permissionInfo: String,
    permissions: List<String>,
    useDefDenied: Boolean = true, onDeniedT: ((doNotAskAgain: Boolean) -> Unit)? = null, onGrantedT: () -> Unit,
    autoApplyPermissions: (() -> Unit)? = null
) {
    // An empty list counts as granted, and onGrantedT runs at once without contacting the library.
    if (permissions.isEmpty()) {
        onGrantedT()
        return
    }
    // requestAllPermissions takes onGranted before onDenied, so the two lambdas are passed in
    // swapped order here.
    XXPermissions.with(this)
        .permission(permissions)
        .requestAllPermissions(permissionInfo, this, useDefDenied, onGrantedT, onDeniedT, autoApplyPermissions)
}

fun Activity.isGrantedPermission(permissions: List<String>): Boolean {
    // The cast selects the Context overload, so this call does not recurse into itself.
    return (this as Context).isGrantedPermission(permissions)
}

fun Context.isGrantedPermission(permissions: List<String>): Boolean {
    // An empty list reports true, which matches the request path.
    if (permissions.isEmpty()) {
        return true
    }
    return XXPermissions.isGranted(this, permissions)
}


fun Activity.hasCameraPermission(): Boolean {
    return isGrantedPermission(
        arrayListOf(
            Manifest.permission.CAMERA
        )
    )
}

fun Activity.hasFilePermission(): Boolean {
    return isGrantedPermission(
        arrayListOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    )
}

fun Activity.hasFloatWindowPermission(): Boolean {
    return isGrantedPermission(
        arrayListOf(
            Manifest.permission.SYSTEM_ALERT_WINDOW
        )
    )
}

fun Activity.hasWriteSettingsPermission(): Boolean {
    return isGrantedPermission(
        arrayListOf(
            Manifest.permission.WRITE_SETTINGS
        )
    )
}

fun Activity.hasInstallPackagesPermission(): Boolean {
    // The cast selects the Context overload instead of calling this function again.
    return (this as Context).hasInstallPackagesPermission()
}

fun Context.hasInstallPackagesPermission(): Boolean {
    return isGrantedPermission(
        arrayListOf(
            Manifest.permission.REQUEST_INSTALL_PACKAGES
        )
    )
}

fun Context.requestInstallPackagesPermission(
    onDeniedT: ((doNotAskAgain: Boolean) -> Unit)? = null,
    onGrantedT: () -> Unit
) {
    // useDefDenied is false, so a denial shows no toast and opens no page. onDeniedT is the only
    // denial handling.
    onRequestAllPermissions(
        "安装应用程序权限", arrayListOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
        useDefDenied = false,
        onDeniedT = onDeniedT,
        onGrantedT = onGrantedT
    )
}
