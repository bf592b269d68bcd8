/**
 * Stand-in for the xhcore framework's XHDownloadOkHttpProxy: fetches a URL with OkHttp and
 * streams the body to a file, reporting progress and speed as it arrives; on OkHttp's threads,
 * or synchronous on the caller's thread when setIsAsync(false).
 */
package com.xh.xhcore.common.http.strategy.xh.download;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.util.XHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHDownloadOkHttpProxy {
    private static final String TAG = "XHDownloadOkHttpProxy";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String url;
    private String filePath;
    private boolean isAsync = true;
    private XHRequestCallBack.XHDownloadCallBack callback;

    public static XHDownloadOkHttpProxy createOkHttp() {
        return new XHDownloadOkHttpProxy();
    }

    public XHDownloadOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHDownloadOkHttpProxy setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public XHDownloadOkHttpProxy setIsAsync(boolean isAsync) {
        this.isAsync = isAsync;
        return this;
    }

    public XHDownloadOkHttpProxy setCallback(XHRequestCallBack.XHDownloadCallBack callback) {
        this.callback = callback;
        return this;
    }

    /** success(filePath) once the whole body is in the file; failed(http code or -1, msg) otherwise. */
    public void request() {
        if (filePath == null || filePath.isEmpty()) {
            fail(-1, "no file path for " + url);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            // a missing or malformed URL
            fail(-1, e.toString());
            return;
        }
        XHLog.d(TAG, "download %s to %s", url, filePath);
        Call call = CLIENT.newCall(request);
        if (isAsync) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(-1, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(response);
                }
            });
        } else {
            Response response;
            try {
                response = call.execute();
            } catch (IOException e) {
                fail(-1, e.toString());
                return;
            }
            handleResponse(response);
        }
    }

    private void handleResponse(Response response) {
        try (Response r = response) {
            ResponseBody body = r.body();
            if (!r.isSuccessful()) {
                String text = body == null ? "" : body.string();
                String message = r.message();
                fail(r.code(), message == null || message.isEmpty() ? text : message);
                return;
            }
            writeBody(body);
        } catch (IOException e) {
            new File(filePath).delete();
            fail(-1, e.toString());
            return;
        }
        if (callback != null) {
            callback.success(filePath);
        }
    }

    private void writeBody(ResponseBody body) throws IOException {
        File file = new File(filePath);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        long total = body == null ? 0 : Math.max(body.contentLength(), 0);
        long completed = 0;
        long start = System.currentTimeMillis();
        try (OutputStream out = new FileOutputStream(file)) {
            if (body == null) {
                return;
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                completed += read;
                if (callback != null) {
                    long shownTotal = total > 0 ? total : completed;
                    int percent = shownTotal > 0 ? (int) (completed * 100 / shownTotal) : 100;
                    long elapsed = Math.max(System.currentTimeMillis() - start, 1);
                    callback.onProgress(percent, shownTotal, completed, speedText(completed * 1000d / elapsed));
                }
            }
        }
    }

    private void fail(int code, String msg) {
        XHLog.w(TAG, "download of %s failed: %s(%s)", url, msg, code);
        if (callback != null) {
            callback.failed(code, msg);
        }
    }

    /** {"speed":"1.5KB/s"} for a speed in bytes per second. */
    private static String speedText(double bytesPerSecond) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (bytesPerSecond >= 1024 && unit < units.length - 1) {
            bytesPerSecond /= 1024;
            unit++;
        }
        return String.format(Locale.US, "{\"speed\":\"%.1f%s/s\"}", bytesPerSecond, units[unit]);
    }
}
