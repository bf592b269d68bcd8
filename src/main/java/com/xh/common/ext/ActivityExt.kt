package com.xh.common.ext

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 设置沉浸式状态栏
 *
 * isFullScreen hides the status and navigation bars; isLayoutFullScreen lets the content lie
 * under the status bar. The status bar takes the colour resource statusBarColor with dark icons
 * when isLightStatusBar, and the navigation bar takes the colour value navBarColor.
 */
@Suppress("DEPRECATION")
fun setImmersion(
    activity: Activity,
    isFullScreen: Boolean,
    isLayoutFullScreen: Boolean,
    isLightStatusBar: Boolean,
    @ColorRes statusBarColor: Int,
    @ColorInt navBarColor: Int
) {
    val window = activity.window ?: return
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    if (isFullScreen) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    var flags = View.SYSTEM_UI_FLAG_VISIBLE
    if (isFullScreen) {
        flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    } else if (isLayoutFullScreen) {
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
    // Light bars (dark icons) exist from M for the status bar and from O for the navigation bar.
    if (isLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Color.luminance(navBarColor) > 0.5f) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }
    window.decorView.systemUiVisibility = flags

    window.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
    window.navigationBarColor = navBarColor
}

/**
 * 申请权限: onAllGranted once everything is granted; a denial calls onPermanentlyDenied when it
 * is permanent and that callback is given, onSomeDenied otherwise. showMessage turns on the
 * default toast and settings page of the request.
 */
fun Activity.onRequestAllPermissions(
    permissionInfo: String,
    permissions: List<String>,
    showMessage: Boolean = false,
    onAllGranted: () -> Unit,
    onSomeDenied: () -> Unit,
    onPermanentlyDenied: (() -> Unit)? = null
) {
    (this as Context).onRequestAllPermissions(
        permissionInfo, permissions,
        useDefDenied = showMessage,
        onDeniedT = { doNotAskAgain ->
            if (doNotAskAgain && onPermanentlyDenied != null) {
                onPermanentlyDenied()
            } else {
                onSomeDenied()
            }
        },
        onGrantedT = onAllGranted
    )
}
