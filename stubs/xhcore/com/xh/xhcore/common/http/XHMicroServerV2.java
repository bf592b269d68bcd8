/**
 * Stand-in for the xhcore framework's XHMicroServerV2: asks the micro-server list service (the
 * xh.microserver.url setting) for the addresses of the server types in XHAppConfigProxy's default
 * map, and stores the answer in XmConfig.
 */
package com.xh.xhcore.common.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.config.XmConfig;
import com.xh.xhcore.common.util.XHLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHMicroServerV2 {
    private static final String TAG = "XHMicroServerV2";
    private static final String DEFAULT_URL = "http://services.homework-cloud.example/XhServerMg/GetXsList";
    private static final XHMicroServerV2 INSTANCE = new XHMicroServerV2();
    private static final Type ANSWER_TYPE = new TypeToken<Map<String, BaseMicroServer.ServerUrlUnify>>() {
    }.getType();

    private final OkHttpClient client = new OkHttpClient();

    private XHMicroServerV2() {
    }

    public static XHMicroServerV2 getInstance() {
        return INSTANCE;
    }

    /**
     * GET <url>?types=A,B on OkHttp's threads. A 2xx answer is stored in XmConfig, then
     * success(body); a non-2xx answer gives failed(code, message), no answer failed(-1, text).
     */
    public void getMicroServiceIPListWithRESTFul(final XHRequestCallBack.HttpCallBack<String> callBack) {
        String baseUrl = System.getProperty("xh.microserver.url", DEFAULT_URL);
        HttpUrl parsed = HttpUrl.parse(baseUrl);
        if (parsed == null) {
            fail(callBack, -1, "invalid micro-server url: " + baseUrl);
            return;
        }
        HttpUrl url = parsed.newBuilder().addEncodedQueryParameter("types", joinTypes()).build();
        XHLog.d(TAG, "request %s", url);
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    fail(callBack, -1, e.toString());
                    return;
                }
                if (!response.isSuccessful()) {
                    String message = response.message();
                    fail(callBack, code, message == null || message.isEmpty() ? body : message);
                    return;
                }
                Map<String, BaseMicroServer.ServerUrlUnify> servers;
                try {
                    servers = new Gson().fromJson(body, ANSWER_TYPE);
                } catch (RuntimeException e) {
                    fail(callBack, code, "unreadable micro-server answer: " + e.getMessage());
                    return;
                }
                XmConfig.putAllMicroServer(servers);
                if (callBack != null) {
                    callBack.success(body);
                }
            }
        });
    }

    /** The default map's keys, each URL-encoded, joined with literal commas. */
    private static String joinTypes() {
        Map<String, String> defaults = XHAppConfigProxy.getInstance().getMicroServerDefaultMap();
        List<String> types = new ArrayList<>();
        synchronized (defaults) {
            for (String key : defaults.keySet()) {
                if (key != null && !key.isEmpty()) {
                    types.add(key);
                }
            }
        }
        StringBuilder joined = new StringBuilder();
        for (String type : types) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            try {
                joined.append(URLEncoder.encode(type, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        return joined.toString();
    }

    private static void fail(XHRequestCallBack.HttpCallBack<String> callBack, int code, String msg) {
        XHLog.w(TAG, "micro-server request failed: %s(%s)", msg, code);
        if (callBack != null) {
            callBack.failed(code, msg);
        }
    }
}
