/*
 * Application that reads the user id, access token and app id from SessionData, and builds the app
 * configuration from fixed values.
 */
package com.xh.common.base;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.xh.common.util.SessionData;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.config.DensityAdaptationMode;
import com.xh.xhcore.common.config.DensityConfigBuilder;
import com.xh.xhcore.common.config.IXHAppConfig;
import com.zaze.utils.task.Task;

public class XhApplication extends XhBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Task.setNeedLog(true);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // The static context is set before onCreate, so code that reads XhBaseApplication.mContext
        // early, such as the DataFile constructor, already gets this application.
        mContext = this;
        // MultiDex.install belongs in attachBaseContext so that classes in secondary dex files can
        // be loaded before onCreate runs.
        MultiDex.install(context);
    }

    @Override
    public String getM() {
        // The user id is turned into text with String.valueOf, so the base class always gets a
        // String here.
        return String.valueOf(SessionData.getUserId());
    }

    @Override
    public String getS() {
        return SessionData.getAccessToken();
    }

    @Override
    public String getC() {
        return SessionData.getAppId();
    }

    @Override
    protected BaseXHAppConfig getAppConfig() {
        // The anonymous config fixes every setting: density scaled by screen width, system font
        // size changes left allowed, a custom density of 1.74f, micro-server version 1, a
        // non-debug build type and micro-server data kept in MMKV.
        return new BaseXHAppConfig() {
            @Override
            public DensityConfigBuilder getDensityConfigBuilder() {
                return new DensityConfigBuilder()
                        .setDensityAdaptationMode(DensityAdaptationMode.ADAPTATION_MODE_WIDTH)
                        .setIsForbidFontSizeChangeBySystem(false)
                        .setCustomDensity(1.74f);
            }

            @Override
            public IXHAppConfig.MicroServerVersion getMicroServerVersion() {
                return IXHAppConfig.MicroServerVersion.VERSION1;
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public boolean isAppBuildTypeDebug() {
                return false;
            }

            @Override
            public boolean saveMicroServerByMMKV() {
                return true;
            }
        };
    }

    private final static String secretKeyEncrypted = "SECRET_KEY_ENCRYPTED_PLACEHOLDER";
    private final static String accessKeyEncrypted = "ACCESS_KEY_ENCRYPTED_PLACEHOLDER";

    @Override
    public void initRootUrlMap() {
    }

    @Override
    public boolean isAppKilled() {
        // Always reports the app as not killed.
        return false;
    }
}
