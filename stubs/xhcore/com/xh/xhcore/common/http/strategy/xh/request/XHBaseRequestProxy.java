/**
 * Stand-in for the xhcore framework's XHBaseRequestProxy: a request being built (URL, query
 * parameters, callback) whose subclass sends it.
 */
package com.xh.xhcore.common.http.strategy.xh.request;

import com.xh.xhcore.common.http.XHRequestCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class XHBaseRequestProxy {
    protected String url;
    protected final Map<String, String> queryParams = new LinkedHashMap<>();
    protected XHRequestCallBack.HttpCallBack<String> callback;

    public XHBaseRequestProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Replaces the query parameters added to the URL. */
    public XHBaseRequestProxy setQueryParams(Map<String, String> queryParams) {
        this.queryParams.clear();
        if (queryParams != null) {
            this.queryParams.putAll(queryParams);
        }
        return this;
    }

    public XHBaseRequestProxy setCallback(XHRequestCallBack.HttpCallBack<String> callback) {
        this.callback = callback;
        return this;
    }

    public abstract void request();
}
