/**
 * Stand-in for the xhcore framework's IXHAppConfig: the settings an app gives the framework
 * (screen density adaptation, micro-server protocol version, app id, build type, where the
 * micro-server list is kept).
 */
package com.xh.xhcore.common.config;

public interface IXHAppConfig {
    enum MicroServerVersion {
        VERSION1,
        VERSION2
    }

    DensityConfigBuilder getDensityConfigBuilder();

    MicroServerVersion getMicroServerVersion();

    String getAppId();

    boolean isAppBuildTypeDebug();

    boolean saveMicroServerByMMKV();
}
