/*
 * Wraps a shared OkHttp client for string GET/POST calls, streamed file downloads, blocking calls
 * and multipart uploads. get and post build a request and hand it to the private enqueue, which
 * adapts a ZCallback to an OkHttp Callback. That adapter reads the body on the network thread,
 * then posts onNext/onCompleted, or onError/onCompleted, to the UI thread. download, enqueue,
 * enqueueSync and upload instead invoke the caller's callback directly on whichever thread OkHttp
 * uses. upload builds its own client with longer timeouts, and every other call goes through
 * mOkHttpClient.
 */
package com.xh.common.util;

import android.os.SystemClock;

import com.zaze.utils.FileUtil;
import com.zaze.utils.ThreadManager;
import com.zaze.utils.ZCallback;
import com.zaze.utils.log.ZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * OkHttp 网络请求封装
 */

public class OkHttpUtil {

    /**
     * Single client with default settings, shared by get, post, download, execute, enqueueSync and
     * the public enqueue, so they share its connection pool and dispatcher.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    public static void get(final String url, final ZCallback<String> callback) {
        Request request = new Request.Builder().url(url).build();
        enqueue(request, callback);
    }

    /**
     * The string is sent unchanged as the body with a form-urlencoded content type; nothing here
     * encodes or converts it.
     */
    public static void post(String url, String json, final ZCallback<String> callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), json))
                .build();
        enqueue(request, callback);
    }

    private static void enqueue(Request request, final ZCallback<String> callback){
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Failures are logged and delivered on the UI thread, with error code -1 for every
                // transport failure; onCompleted follows onError, so completion fires on both
                // paths.
                ThreadManager.getInstance().runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ZLog.i("okhttp : ", e.toString());
                        if (callback != null) {
                            callback.onError(-1, e.toString());
                            callback.onCompleted();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                // The body is read fully on the network thread before switching threads, so the UI
                // thread never does I/O; the status code is not checked, so any response body
                // reaches onNext.
                final String body = response.body().string();
                ThreadManager.getInstance().runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ZLog.i("okhttp : ", "" + body);
                        if (callback != null) {
                            callback.onNext(body);
                            callback.onCompleted();
                        }
                    }
                });
            }
        };
        // Resolves to the public enqueue(Request, Callback) overload, which sends the call through
        // the shared client.
        enqueue(request, responseCallback);
    }

    /**
     * 下载
     * @param url url
     * @param destFilePath 文件路径
     * @param downloadCallback callback
     */
    public static void download(final String url, final String destFilePath, final DownloadCallback downloadCallback) {
        // The range always starts at byte 0 and the file is written from its start, so each
        // download fetches the whole resource.
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=0-")//断点续传要用到的，指示下载的区间
                .build();
        enqueue(request, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the OkHttp thread, not the UI thread; getMessage() may be null.
                downloadCallback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                ResponseBody body = response.body();

                // With no body the method returns without calling any DownloadCallback method.
                if (body == null) {
                    return;
                }
                // An error status (404, 500...) is no download: its page is not saved.
                if (!response.isSuccessful()) {
                    body.close();
                    downloadCallback.onError(response.code() + " " + response.message());
                    return;
                }
                // contentLength() is -1 when the server sends no length, so total may reach
                // startDownload and onProgress as -1.0.
                double total = body.contentLength();

                File file = new File(destFilePath);
                // Makes sure the path exists; the FileOutputStream below then truncates any
                // earlier content.
                FileUtil.INSTANCE.createFileNotExists(destFilePath);

                downloadCallback.startDownload(total);

                double currSize = 0.;
                long elapsedMillis = 0;
                // uptimeMillis is monotonic, so wall-clock changes during the download do not
                // distort the speed.
                long startTime = SystemClock.uptimeMillis();
                try {
                    is = body.byteStream();

                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        currSize += len;
                        long nowTime = SystemClock.uptimeMillis();
                        elapsedMillis = nowTime - startTime;
                        // Guards the division when chunks arrive within the same millisecond as
                        // the start; such chunks produce no progress callback.
                        if (elapsedMillis > 0) {
                            //计算当前下载速度
                            double speed = currSize * 1000 / elapsedMillis;
                            downloadCallback.onProgress(total, currSize, speed);

                        }
                    }
                    fos.flush();
                    // 下载完成
                    downloadCallback.onSuccess(file.getAbsolutePath(), elapsedMillis > 0 ? currSize * 1000 / elapsedMillis : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the copy loop, including one thrown by a callback, ends the
                    // download here after startDownload has already been called.
                    downloadCallback.onError(e.getMessage());
                } finally {
                    // Streams are closed even after an error; an IOException from close propagates
                    // out of onResponse.
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }

        });
    }

    /**
     * 同步
     * @param request 请求
     * @return Response
     * @throws IOException
     */
    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until headers arrive; the caller owns the Response and must
        // close it.
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * 同步
     * @param request 请求
     * @param callback 同步的回调
     */
    public static void enqueueSync(Request request, Callback callback){
        // Runs on the caller's thread and calls the callback on that same thread.
        Call call = mOkHttpClient.newCall(request);
        try {
            // onResponse may itself throw IOException, which is caught below, so onFailure can
            // follow an onResponse that was already entered.
            callback.onResponse(call, call.execute());
        }catch (IOException e){
            callback.onFailure(call, e);
        }
    }

    /**
     * 异步
     * @param request 请求
     * @param callback 回调
     */
    public static void enqueue(Request request, Callback callback) {
        // The callback runs on an OkHttp dispatcher thread, so UI work inside it must be posted to
        // the main thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 上传文件
     * @param url 服务器地址
     * @param filePath 文件路径
     * @param fileMD5 文件MD5
     * @param callback 回调
     */
    public static void upload(String url, String filePath, String fileMD5, Callback callback){
        File file = new File(filePath);
        // The file is labelled text/plain whatever its contents.
        final RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file);

        // Two form parts: the file under the name "files" with its own file name, and the MD5
        // string under "md5".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("files", file.getName(), fileBody)
                .addFormDataPart("md5",  fileMD5)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("ZalneRex-MD5", fileMD5)
                .post(requestBody)
                .build();

        // A new client is built for each upload, with a 30 s connect timeout and a 150 s write
        // timeout for large bodies; it does not share mOkHttpClient's pool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(150, TimeUnit.SECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * A download that reaches startDownload gets zero or more onProgress calls and ends with
     * onSuccess or onError. onError can also arrive alone, on failure or a non-success status. All
     * calls run on OkHttp's thread.
     */
    public interface DownloadCallback {
        /**
         * 开始下载
         * @param total 下载包的总数据量
         */
        void startDownload(double total);

        /**
         * 下载成功
         * @param path 文件路径
         * @param speed 下载速度
         */
        void onSuccess(String path, double speed);

        /**
         * 下载失败
         * @param mes 信息
         */
        void onError(String mes);

        /**
         * 下载进度
         * @param total 下载包的总数据量
         * @param current 当前下载的数据
         * @param speed 下载速度 : 字节/秒
         */
        void onProgress(double total, double current, double speed);
    }
}
