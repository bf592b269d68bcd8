/**
 * Stand-in for the xhcore framework's XHUploadOkHttpProxy: posts a local file with OkHttp as
 * multipart (part "file", the extra folders joined with "/" as field "path"), reporting progress
 * while the file is sent; synchronous on the caller's thread when setIsAsync(false). A request
 * that gets no answer is sent once more unless the proxy has failed previously.
 */
package com.xh.xhcore.common.http.strategy.xh.upload;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.util.XHLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class XHUploadOkHttpProxy {
    private static final String TAG = "XHUploadOkHttpProxy";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private String url;
    private String localPath;
    private final List<String> aliyunExtraPath = new ArrayList<>();
    private XHRequestCallBack.XHUploadCallBack callback;
    private boolean isAsync = true;
    /** Once true, a request that gets no answer is reported at once instead of sent again. */
    private boolean hasFailedPreviously = false;

    XHUploadOkHttpProxy() {
    }

    public XHUploadOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHUploadOkHttpProxy setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    /** The folders under which the server stores the file. */
    public XHUploadOkHttpProxy setAliyunExtraPath(List<String> aliyunExtraPath) {
        this.aliyunExtraPath.clear();
        if (aliyunExtraPath != null) {
            this.aliyunExtraPath.addAll(aliyunExtraPath);
        }
        return this;
    }

    public XHUploadOkHttpProxy setCallback(XHRequestCallBack.XHUploadCallBack callback) {
        this.callback = callback;
        return this;
    }

    public XHUploadOkHttpProxy setIsAsync(boolean isAsync) {
        this.isAsync = isAsync;
        return this;
    }

    public void request() {
        File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile()) {
            fail(-1, "file not found: " + localPath);
            return;
        }
        Request request;
        try {
            request = buildRequest(file);
        } catch (RuntimeException e) {
            // a missing or malformed URL
            fail(-1, e.toString());
            return;
        }
        XHLog.d(TAG, "upload %s to %s", localPath, url);
        if (isAsync) {
            enqueue(request);
        } else {
            execute(request);
        }
    }

    private Request buildRequest(File file) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!aliyunExtraPath.isEmpty()) {
            body.addFormDataPart("path", String.join("/", aliyunExtraPath));
        }
        body.addFormDataPart("file", file.getName(), new ProgressFileBody(file));
        return new Request.Builder().url(url).post(body.build()).build();
    }

    private void execute(Request request) {
        while (true) {
            try (Response response = CLIENT.newCall(request).execute()) {
                handleResponse(response);
                return;
            } catch (IOException e) {
                if (!retryAfter(e)) {
                    fail(-1, e.toString());
                    return;
                }
            }
        }
    }

    private void enqueue(final Request request) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retryAfter(e)) {
                    enqueue(request);
                } else {
                    fail(-1, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    handleResponse(r);
                } catch (IOException e) {
                    fail(-1, e.toString());
                }
            }
        });
    }

    /** True (once) when the request is to be sent again after getting no answer. */
    private boolean retryAfter(IOException e) {
        if (hasFailedPreviously) {
            return false;
        }
        hasFailedPreviously = true;
        XHLog.w(TAG, "upload to %s got no answer (%s), sending again", url, e);
        return true;
    }

    private void handleResponse(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        String body = responseBody == null ? "" : responseBody.string();
        if (response.isSuccessful()) {
            if (callback != null) {
                callback.success(response.code(), body);
            }
        } else {
            fail(response.code(), body + " " + response.message());
        }
    }

    private void fail(int code, String msg) {
        XHLog.w(TAG, "upload to %s failed: %s(%s)", url, msg, code);
        if (callback != null) {
            callback.failed(code, msg);
        }
    }

    /** The file's bytes, counting them as they are written and reporting the progress. */
    private class ProgressFileBody extends RequestBody {
        private final File file;

        ProgressFileBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    written += read;
                    if (callback != null) {
                        int percent = total > 0 ? (int) (written * 100 / total) : 100;
                        callback.onProgress(percent, written, total, url);
                    }
                }
            }
        }
    }
}
