/*
 * Checks, downloads from and uploads to a file service whose address comes from the micro-server
 * entries of its config's type. checkStatus reports through setServiceStatus, so BaseService
 * stores the result and every observer hears it. download builds its URL from the entry of id 0
 * and may try the next entry once. upload posts a multipart request through its own OkHttp client
 * and sorts the answer into success, remoteFailed or failed.
 */
package com.zalnerex.service.file;

import android.text.TextUtils;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.ServiceConfig;
import com.zalnerex.service.ServiceUrl;
import com.zalnerex.service.utils.ServiceJsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A file service: status at base/file/status, uploads to base/file/upload/&lt;type&gt;, downloads
 * of paths below base. Downloads and uploads use the address of id 0.
 */
public class FileService extends BaseService {
    private static final String TAG = "FileService";

    private static final int DEFAULT_ID = 0;

    /**
     * Shared by every FileService. Uploads use these fixed limits (10 s connect, 60 s write and
     * read), not the config's timeout.
     */
    private static final OkHttpClient uploadClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public FileService(ServiceConfig serviceConfig) {
        super(serviceConfig);
    }

    /**
     * Up when base/file/status answers 2xx; the message is the body or the error.
     */
    @Override
    protected void checkStatus(final int id, final ServiceCallback.ServerCheck callback) throws Exception {
        // The entry's address with an empty suffix; it is empty when there is no entry or the
        // entry has no host.
        String base = getMicroUrl(id, "");
        if (TextUtils.isEmpty(base)) {
            // A missing address still ends the check with a not-enabled status, so syncCheckStatus
            // counts down its latch instead of waiting out the timeout.
            callback.onFinish(setServiceStatus(id, false, "未获取到可用的文件服务地址"));
            return;
        }
        XHRequestOkHttpProxy proxy = get(base + "/file/status");
        proxy.setCallback(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String body) {
                callback.onFinish(setServiceStatus(id, true, body));
            }

            @Override
            public void failed(int code, String msg) {
                // The failure message carries the code, e.g. msg "timeout" with code 504 is stored
                // as "timeout(504)".
                callback.onFinish(setServiceStatus(id, false, String.format("%s(%s)", msg, code)));
            }
        });
        // Sent only after the callback is set, so the answer always reaches setServiceStatus and
        // callback.onFinish.
        proxy.request();
    }

    public void download(FileServiceStatus.DownRequest request, FileServiceCallback.Download callback) {
        // With BaseService's getServiceUrl, each call gets a new ServiceUrl starting at the first
        // entry, so a retry that moves on does not affect later downloads.
        download(request, callback, getServiceUrl(DEFAULT_ID), true);
    }

    private void download(final FileServiceStatus.DownRequest request, final FileServiceCallback.Download callback,
                          final ServiceUrl serviceUrl, final boolean firstTime) {
        // A URL with its own scheme is used as it stands; anything else is treated as a path under
        // the service's address, and only such paths can be retried.
        final boolean onService = !hasScheme(request.getUrl());
        String url = request.getUrl();
        if (onService) {
            String base = serviceUrl.getMicroUrl("");
            if (TextUtils.isEmpty(base)) {
                callback.failed(-1, "未获取到可用的文件服务地址");
                return;
            }
            url = withScheme(base) + (url == null ? "" : url);
        }
        XHLog.i(TAG, "download %s -> %s", url, request.getPath());
        XHDownloadOkHttpProxy proxy = XHDownloadOkHttpProxy.createOkHttp();
        proxy.setUrl(url);
        proxy.setFilePath(request.getPath());
        proxy.setCallback(new XHRequestCallBack.XHDownloadCallBack() {
            @Override
            public void onProgress(int progress, double totalSize, double completedSize, String speedText) {
                callback.onProgress(progress, totalSize, completedSize, speedText);
            }

            @Override
            public void success(String filePath) {
                callback.success(filePath);
            }

            @Override
            public void failed(int code, String msg) {
                // Only a path on the service can move to another address, and only once.
                if (firstTime && onService && request.isAutoRetry() && serviceUrl.nextMicro()) {
                    XHLog.w(TAG, "download failed %s(%s), retry on the next address", msg, code);
                    // The retry reuses the same ServiceUrl, now on the next entry, and passes
                    // firstTime false, so a second failure goes straight to callback.failed.
                    download(request, callback, serviceUrl, false);
                } else {
                    callback.failed(code, msg);
                }
            }
        });
        // Runs once for each attempt, before request(), so any change the callback makes to the
        // proxy applies to that attempt.
        callback.beforeStart(firstTime, proxy);
        proxy.request();
    }

    /**
     * Posts the file as the multipart part "file" on OkHttp's threads. A 2xx answer with code 0
     * is success, any other answer remoteFailed, no answer failed(-1, error).
     */
    public void upload(FileServiceStatus.UploadRequest request, final FileServiceCallback.Upload callback) {
        String base = getMicroUrl(DEFAULT_ID, "");
        if (TextUtils.isEmpty(base)) {
            callback.failed(-1, "未获取到可用的文件服务地址");
            return;
        }
        // A null path, a missing file or a directory fails here, before anything is sent.
        File file = request.getFilePath() == null ? null : new File(request.getFilePath());
        if (file == null || !file.isFile()) {
            callback.failed(-1, "文件不存在: " + request.getFilePath());
            return;
        }
        // request.getType() is appended as it is, with no encoding.
        String url = withScheme(base) + "/file/upload/" + request.getType();
        XHLog.i(TAG, "upload %s -> %s", file, url);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request httpRequest;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL that OkHttp cannot
            // parse; the error is passed to failed(-1) and not thrown to the caller.
            httpRequest = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            callback.failed(-1, e.toString());
            return;
        }
        uploadClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // try-with-resources closes the body even when reading it fails.
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    callback.failed(-1, e.toString());
                    return;
                }
                FileServiceStatus.UploadResponse uploadResponse = ServiceJsonUtil.parseJson(text, FileServiceStatus.UploadResponse.class);
                // When parseJson gives null, an empty UploadResponse takes its place, so
                // remoteFailed still receives the HTTP code and the text.
                if (uploadResponse == null) {
                    uploadResponse = new FileServiceStatus.UploadResponse();
                }
                uploadResponse.setAnswer(response.code(), text);
                // Both conditions must hold: a 200 whose code is not 0, or a 4xx whose body says
                // code 0, goes to remoteFailed.
                if (response.isSuccessful() && uploadResponse.getCode() == 0) {
                    callback.success(uploadResponse);
                } else {
                    callback.remoteFailed(uploadResponse);
                }
            }
        });
    }
}
