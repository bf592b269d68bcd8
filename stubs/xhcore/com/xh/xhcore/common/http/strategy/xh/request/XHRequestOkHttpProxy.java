/**
 * Stand-in for the xhcore framework's XHRequestOkHttpProxy: sends the built request as a GET with
 * OkHttp on OkHttp's threads; success(body) for 2xx, failed(code, message) otherwise, failed(-1,
 * text) when no answer comes.
 */
package com.xh.xhcore.common.http.strategy.xh.request;

import com.xh.xhcore.common.util.XHLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHRequestOkHttpProxy extends XHBaseRequestProxy {
    private static final String TAG = "XHRequestOkHttpProxy";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static XHRequestOkHttpProxy createOkHttp() {
        return new XHRequestOkHttpProxy();
    }

    @Override
    public void request() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            fail(-1, "invalid url: " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        XHLog.d(TAG, "GET %s", request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    fail(-1, e.toString());
                    return;
                }
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.success(body);
                    }
                } else {
                    String message = response.message();
                    fail(response.code(), message == null || message.isEmpty() ? body : message);
                }
            }
        });
    }

    private void fail(int code, String msg) {
        XHLog.w(TAG, "request %s failed: %s(%s)", url, msg, code);
        if (callback != null) {
            callback.failed(code, msg);
        }
    }
}
