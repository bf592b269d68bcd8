/**
 * Stand-in for the xhcore framework's XHUploadProxy: the factory of its upload requests.
 */
package com.xh.xhcore.common.http.strategy.xh.upload;

public class XHUploadProxy {
    private XHUploadProxy() {
    }

    public static XHUploadOkHttpProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }
}
