/*
 * Static helpers that send file uploads through the XH upload proxy and plain OkHttp requests
 * through OkHttpUtil. Both request methods wrap the caller's ZCallback in the same OkHttp Callback
 * adapter. When a callback is given, the adapter calls onNext on success, or onError on failure,
 * and then always onCompleted. Uploads are stored under an extra path of "assistTestUploadFile"
 * plus the current day.
 */
package com.xh.common.net;

import com.xh.common.util.OkHttpUtil;
import com.xh.networkclient.common.CommonUtils;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;
import com.xh.xhcore.common.util.ReflectUtil;
import com.xh.xhcore.common.util.XHLog;
import com.zaze.utils.ZCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestHelper {

    /**
     * One formatter shared by both upload methods; it gives an eight-digit yyyyMMdd day stamp that
     * becomes the second extra path segment.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 上传文件
     */
    public static void upload(String localPath, XHRequestCallBack.XHUploadCallBack uploadCallBack) {
        XHLog.i("[assist]", "上传文件");

        // Asynchronous upload to the common file-service URL from CommonUtils; the result reaches
        // uploadCallBack.
        XHUploadOkHttpProxy xhUploadOkHttpProxy = XHUploadProxy.createOkHttp()
                .setUrl(CommonUtils.fsUploadUrl)
                .setLocalPath(localPath)
                .setAliyunExtraPath(Arrays.asList("assistTestUploadFile", simpleDateFormat.format(new Date())))
                .setCallback(uploadCallBack);
        xhUploadOkHttpProxy.request();
    }

    /**
     * 同步上传文件到指定地址
     */
    public static void upload(String baseUrl, String localPath, XHRequestCallBack.XHUploadCallBack uploadCallBack) {
        XHLog.i("[assist]", "上传文件");
        // Same upload made synchronous, sent to "/file/upload/xhtest" under the caller's base URL.
        XHUploadOkHttpProxy uploadOkHttpProxy = XHUploadProxy.createOkHttp()
                .setIsAsync(false)
                .setUrl(baseUrl + "/file/upload/xhtest")
                .setLocalPath(localPath)
                .setAliyunExtraPath(Arrays.asList("assistTestUploadFile", simpleDateFormat.format(new Date())))
                .setCallback(uploadCallBack);
        try {
            // Sets the proxy's "hasFailedPreviously" field by name through reflection; if that
            // fails, the exception is only printed and the request still goes out.
            ReflectUtil.setField(uploadOkHttpProxy, "hasFailedPreviously", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadOkHttpProxy.request();
    }

    public static void requestWithOkHttp(Request request, final ZCallback<String> callback) {
        XHLog.d("[assist]", "requestWithRESTFul url : " + request.url());
        XHLog.d("[assist]", "requestWithRESTFul json : " + request.body());
        // The async and sync variants differ only in the OkHttpUtil method they call; the callback
        // handling is shared.
        OkHttpUtil.enqueue(request, getResponseCallback(callback));
    }

    public static void requestWithOkHttpSync(Request request, final ZCallback<String> callback) {
        XHLog.d("[assist]", "requestWithRESTFul url : " + request.url());
        XHLog.d("[assist]", "requestWithRESTFul json : " + request.body());
        OkHttpUtil.enqueueSync(request, getResponseCallback(callback));
    }

    /**
     * 获取通用的请求回调
     */
    private static Callback getResponseCallback(final ZCallback<String> callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no HTTP code, so -1 is passed to onError, followed by
                // onCompleted.
                XHLog.e("[assist]", "requestWithRESTFul failed: %s(%s)", e.getMessage(), -1);
                if (callback != null) {
                    callback.onError(-1, e.toString());
                    callback.onCompleted();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    String body = "";
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // The body can be read only once; it is read before the success check, so
                        // both onNext and onError get the same text, and a missing body stays "".
                        body = responseBody.string();
                        XHLog.d("[assist]", "requestWithRESTFul onResponse body: " + body);
                    }
                    XHLog.d("[assist]", "requestWithRESTFul onResponse message: " + response.message());
                    if (response.isSuccessful()) {
                        callback.onNext(body);
                    } else {
                        // On a non-2xx answer, onError gets the HTTP code and the body followed by
                        // the status message.
                        callback.onError(response.code(), body + "  " + response.message());
                    }
                    callback.onCompleted();
                } else {
                    // Nobody reads the answer, so its connection is released here.
                    response.close();
                }
            }
        };
    }
}
