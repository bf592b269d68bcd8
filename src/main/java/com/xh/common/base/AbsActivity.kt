/*
 * Base activity that, after creation, applies window immersion settings taken from overridable
 * hooks, then runs view setup and listener setup in that order. The light-status-bar hook is
 * computed from the status-bar color by default, so overriding statusBarColor alone also changes
 * it.
 */
package com.xh.common.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import com.xh.assist.R
import com.xh.common.ext.setImmersion
import com.xh.xhcore.common.base.XhBasePresenter

abstract class AbsActivity<V, T : XhBasePresenter<V>> : AbsPermissionActivity<V, T>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hooks are read once here; changing their results later does not apply them again.
        setImmersion(this, isFullScreen(), isLayoutFullScreen(), isLightStatusBar(), statusBarColor(), getNavBarColor())
        initView()
        initListener()
    }

    protected open fun getNavBarColor(): Int {
        return Color.WHITE
    }

    /**
     * 是否设置为全屏
     */
    @MainThread
    protected open fun isFullScreen(): Boolean = false

    /**
     * 是否布局延伸到顶部
     */
    @MainThread
    protected open fun isLayoutFullScreen(): Boolean = false

    /**
     * 状态栏颜色
     */
    @ColorRes
    @MainThread
    protected open fun statusBarColor(): Int = R.color.main_color

    /**
     * 状态栏是否为浅色（高亮度或大部分透明）
     */
    @MainThread
    protected open fun isLightStatusBar(): Boolean {
        @ColorInt val statusBarColor = ContextCompat.getColor(this, statusBarColor())
        val red = Color.red(statusBarColor)
        val green = Color.green(statusBarColor)
        val blue = Color.blue(statusBarColor)
        // Weighted brightness runs from 0 to 1. The bar counts as light when brightness is above
        // 0.7 or alpha is below 76.5 (30% of 255). White gives brightness 1, so the result is
        // true; opaque black gives 0 with alpha 255, so it is false.
        val brightness = (0.2126 * red + 0.7152 * green + 0.0722 * blue) / 255
        return 1 - brightness < 0.3 || Color.alpha(statusBarColor) < 76.5
    }

    open fun initListener() {}

    fun launchIntent(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    fun launchIntent(cls: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(this, cls), requestCode)
    }

}
