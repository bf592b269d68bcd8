/*
 * Runs a runtime-permission loop for an activity. After creation it waits until the activity is
 * resumed, then requests the list from getPermissionsToRequest. It calls afterPermissionGranted
 * once that list is granted and hasSpecialPermission returns true. A plain denial asks again; a
 * permanent denial shows a dialog that either finishes the activity or clears the app's user data.
 * Special permissions are sent to their system settings screens through two result launchers, and
 * their callbacks re-enter the same checks.
 */
package com.xh.common.base

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.lifecycle.lifecycleScope
import com.xh.assist.manager.PermissionManager
import com.xh.common.ext.clearApplicationUserData
import com.xh.common.ext.isGrantedPermission
import com.xh.common.ext.onRequestAllPermissions
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.base.IBaseView
import com.xh.xhcore.common.base.XhBaseActivity
import com.xh.xhcore.common.base.XhBasePresenter

abstract class AbsPermissionActivity<V, T : XhBasePresenter<V>> : XhBaseActivity<V, T>(), IBaseView {

    /**
     * This is lazy so the overridable getPermissionsToRequest is called once, on first use, rather
     * than during construction. Different lists returned by it later are never seen.
     */
    private val permissions: List<String> by lazy {
        getPermissionsToRequest()
    }

    /**
     * The launchers are field initializers because AndroidX requires registration before the
     * activity is started. On return from the app details screen the regular list is checked
     * again, and anything still missing goes back through setupPermission.
     */
    private val startSettingRequest = registerForActivityResult(StartActivityForResult()) {
        if (isGrantedPermission(permissions)) {
            afterPermissionGranted()
        } else {
            setupPermission()
        }
    }

    /**
     * Used by the overlay, write-settings and unknown-sources screens; returning only re-runs the
     * special check.
     */
    private val startSpecialSettingRequest = registerForActivityResult(StartActivityForResult()) {
        checkSpecialPermissionDeniedAndShowDialog()
    }

    open fun getPermissionsToRequest(): List<String> = arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    )

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after onCreate completes, so a subclass's setup in onCreate is done before the
        // first request.
        setupPermission()
    }

    open fun setupPermission() {
        // The block waits until the activity is resumed, so no request is made while it is in the
        // background.
        lifecycleScope.launchWhenResumed {
            if (isGrantedPermission(permissions)) {
                // When this returns false, this method does nothing more.
                if (hasSpecialPermission()) {
                    afterPermissionGranted()
                }
            } else {
                beforePermissionGranted()
                // A grant goes on, a denial asks again. The last one, a permanent denial, explains
                // in a dialog before clearing the application's user data.
                onRequestAllPermissions("获取权限", permissions, showMessage = false,
                        {
                            if (hasSpecialPermission()) {
                                afterPermissionGranted()
                            }
                        },
                        {
                            onPermissionDenied()
                        }, {
                    onSomePermanentlyDenied()
                })
            }
        }
    }

    open fun beforePermissionGranted() {}

    open fun onPermissionDenied() {
        // By default this retries the whole request, so a plain denial keeps prompting until a
        // grant or a permanent denial.
        setupPermission()
    }

    open fun onSomePermanentlyDenied() {
        val permissionNames = PermissionManager.getPermissionNames(permissions)
        val dialogContent = "如果没有「$permissionNames」相关权限，此应用可能无法正常工作。"
        // Cancel finishes the activity, and confirm clears the application's user data.
        XHAlertDialog(this).showNoTitleDialog(dialogContent, "取消", "确定", object : XHAlertDialog.DialogActionListener {
            override fun onNegativeAction(dialog: Dialog?) {
                dialog?.dismiss()
                finish()
            }

            override fun onPositiveAction(dialog: Dialog?) {
                dialog?.dismiss()
                clearApplicationUserData(this@AbsPermissionActivity)
            }

            override fun onReportAction(dialog: Dialog?) {
                dialog?.dismiss()
            }
        }, false)
    }

    /**
     * Defaults to true, so only the regular list gates afterPermissionGranted unless a subclass
     * overrides this.
     */
    open fun hasSpecialPermission(): Boolean = true

    /**
     * 特殊权限被拒绝，显示弹窗
     */
    open fun showSpecialPermissionDeniedDialog(permission: String) {
        val permissionNames = PermissionManager.getPermissionNames(listOf(permission))
        val dialogContent = "请开启设置「$permissionNames」的权限，如果没有开启相关权限，此应用可能无法正常工作。"
        XHAlertDialog(this).showNoTitleDialog(dialogContent, "取消", "确定", object : XHAlertDialog.DialogActionListener {
            override fun onNegativeAction(dialog: Dialog?) {
                dialog?.dismiss()
                finish()
            }

            override fun onPositiveAction(dialog: Dialog?) {
                dialog?.dismiss()
                // Each known special permission opens its own settings screen. Any other
                // permission opens the app details screen via startSettingRequest, whose callback
                // checks the regular list rather than this permission.
                when (permission) {
                    Manifest.permission.SYSTEM_ALERT_WINDOW -> openSettingFloatWindow()
                    Manifest.permission.REQUEST_INSTALL_PACKAGES -> openInstallAppSetting()
                    Manifest.permission.WRITE_SETTINGS -> openWriteSetting()
                    else -> openAppSettings()
                }
            }

            override fun onReportAction(dialog: Dialog?) {
                dialog?.dismiss()
            }
        }, false)
    }

    /**
     * Shows nothing itself; it continues to onPermissionComplete only when hasSpecialPermission
     * returns true.
     */
    private fun checkSpecialPermissionDeniedAndShowDialog() {
        if (hasSpecialPermission()) {
            onPermissionComplete()
        }
    }

    /**
     * Same check as the startSettingRequest callback: a granted list ends the flow, and otherwise
     * the request starts again.
     */
    private fun onPermissionComplete() {
        if (isGrantedPermission(permissions)) {
            afterPermissionGranted()
        } else {
            setupPermission()
        }
    }

    open fun afterPermissionGranted() {}

    private fun openAppSettings() {
        try {   //应用详情页
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startSettingRequest.launch(intent)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // If the details screen cannot be launched, the application's user data is cleared
            // instead.
            clearApplicationUserData(this)
        }
    }

    private fun openSettingFloatWindow() {
        try {
            // From Android 8 the intent carries no package URI, while on Android 6 and 7 it is
            // scoped to this package. Below Android 6 nothing is launched and no callback follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                startSpecialSettingRequest.launch(intent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.data = Uri.parse("package:$packageName")
                startSpecialSettingRequest.launch(intent)
            }
        } catch (ex: Throwable) {   //设置页无法打开时直接申请权限，回调中再检查
            onRequestAllPermissions("悬浮窗权限", arrayListOf(Manifest.permission.SYSTEM_ALERT_WINDOW),
                    showMessage = false, onAllGranted = {
                checkSpecialPermissionDeniedAndShowDialog()
            }, onSomeDenied = {
                checkSpecialPermissionDeniedAndShowDialog()
            })
        }
    }

    private fun openWriteSetting() {
        try {
            // Below Android 6 nothing is launched and no callback follows, so the flow stops here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + packageName)
                startSpecialSettingRequest.launch(intent)
            }
        } catch (ex: Throwable) {
            onRequestAllPermissions("更改系统设置权限", arrayListOf(Manifest.permission.WRITE_SETTINGS),
                    showMessage = false, onAllGranted = {
                checkSpecialPermissionDeniedAndShowDialog()
            }, onSomeDenied = {
                checkSpecialPermissionDeniedAndShowDialog()
            })
        }
    }

    private fun openInstallAppSetting() {
        try {
            // Below Android 8 nothing is launched, and no callback continues the flow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //Android 8 及以上
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intent.data = Uri.parse("package:${packageName}")
                startSpecialSettingRequest.launch(intent)
            }
        } catch (ex: Throwable) {
            onRequestAllPermissions("安装应用权限", arrayListOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
                    showMessage = false, onAllGranted = {
                checkSpecialPermissionDeniedAndShowDialog()
            }, onSomeDenied = {
                checkSpecialPermissionDeniedAndShowDialog()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0x401 restarts the permission flow. Results for the launchers above
        // arrive through their own callbacks, not here.
        if (requestCode == 0x401) {
            setupPermission()
        }
    }
}
