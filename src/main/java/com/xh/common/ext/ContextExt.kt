package com.xh.common.ext

import android.content.Context
import android.os.Looper
import android.widget.Toast
import com.xh.xhcore.common.base.XhBaseApplication

/**
 * Short toast on the application's context. Off the main thread it is posted to the main
 * handler; without an application context nothing is shown.
 */
fun toast(text: CharSequence?) {
    val context = XhBaseApplication.mContext ?: return
    val show = Runnable { Toast.makeText(context.applicationContext ?: context, text, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) {
        show.run()
    } else {
        XhBaseApplication.mMainHandler.post(show)
    }
}

/**
 * 清除应用数据
 */
fun clearApplicationUserData(context: Context) {
    context.clearApplicationUserData()
}
