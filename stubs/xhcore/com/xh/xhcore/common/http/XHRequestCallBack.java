/**
 * Stand-in for the xhcore framework's XHRequestCallBack: the callbacks of its plain requests,
 * uploads and downloads.
 */
package com.xh.xhcore.common.http;

public class XHRequestCallBack {
    private XHRequestCallBack() {
    }

    /** A request's outcome: success(body) for a 2xx answer, else failed(http code or -1, message). */
    public interface HttpCallBack<T> {
        void success(T t);

        void failed(int code, String msg);
    }

    /** An upload's outcome, with progress while the file is sent. */
    public abstract static class XHUploadCallBack {
        /** progress in percent, bytes sent so far, bytes in all, the upload URL. */
        public void onProgress(int progress, double current, double total, String id) {
        }

        public abstract void success(int httpCode, String body);

        public abstract void failed(int httpCode, String msg);
    }

    /** A download's outcome, with progress while the file arrives. */
    public abstract static class XHDownloadCallBack {
        /** progress in percent, bytes in all, bytes received so far, {"speed":"1.5KB/s"}. */
        public void onProgress(int progress, double totalSize, double completedSize, String speedText) {
        }

        public abstract void success(String filePath);

        public abstract void failed(int code, String msg);
    }
}
