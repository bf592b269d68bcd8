/**
 * Stand-in for the xhcore framework's XHAppConfigProxy: holds the app's configuration and the
 * default map whose keys are the server types the next micro-server request asks for.
 */
package com.xh.xhcore.common.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class XHAppConfigProxy {
    private static final XHAppConfigProxy INSTANCE = new XHAppConfigProxy();

    /** Synchronized; iterate it inside synchronized (map). */
    private final Map<String, String> microServerDefaultMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile IXHAppConfig appConfig = new BaseXHAppConfig();

    private XHAppConfigProxy() {
    }

    public static XHAppConfigProxy getInstance() {
        return INSTANCE;
    }

    public void setAppConfig(IXHAppConfig appConfig) {
        this.appConfig = appConfig == null ? new BaseXHAppConfig() : appConfig;
    }

    /** The live, mutable map: server type → default address (may be ""). */
    public Map<String, String> getMicroServerDefaultMap() {
        return microServerDefaultMap;
    }
}
