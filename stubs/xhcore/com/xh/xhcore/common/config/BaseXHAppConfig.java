/**
 * Stand-in for the xhcore framework's BaseXHAppConfig: IXHAppConfig with defaults, which apps
 * subclass to override what they need.
 */
package com.xh.xhcore.common.config;

public class BaseXHAppConfig implements IXHAppConfig {
    @Override
    public DensityConfigBuilder getDensityConfigBuilder() {
        return new DensityConfigBuilder();
    }

    @Override
    public MicroServerVersion getMicroServerVersion() {
        return MicroServerVersion.VERSION2;
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public boolean isAppBuildTypeDebug() {
        return false;
    }

    @Override
    public boolean saveMicroServerByMMKV() {
        return false;
    }
}
