/**
 * Stand-in for the xhcore framework's XhBaseApplication: the app's Application base. Keeps the
 * application context and a main-thread Handler in statics, and on create hands the app's
 * configuration to XHAppConfigProxy and lets the app fill its root URLs.
 */
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.config.XHAppConfigProxy;

public class XhBaseApplication extends Application {
    public static Context mContext;
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        if (mContext == null) {
            mContext = this;
        }
        XHAppConfigProxy.getInstance().setAppConfig(getAppConfig());
        initRootUrlMap();
    }

    /** The signed-in member's id as the request headers carry it; "" when the app gives none. */
    public String getM() {
        return "";
    }

    /** The session token; "" when the app gives none. */
    public String getS() {
        return "";
    }

    /** The client (app) id; "" when the app gives none. */
    public String getC() {
        return "";
    }

    protected BaseXHAppConfig getAppConfig() {
        return new BaseXHAppConfig();
    }

    public void initRootUrlMap() {
    }

    public boolean isAppKilled() {
        return false;
    }
}
