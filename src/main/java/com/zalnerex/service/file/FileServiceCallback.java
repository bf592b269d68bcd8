package com.zalnerex.service.file;

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;

public class FileServiceCallback {

    public abstract static class Download {

        /**
         * Called with the built request before it is sent, firstTime false for the retry; the
         * proxy may still be changed here, e.g. setIsAsync(false).
         */
        public void beforeStart(boolean firstTime, XHDownloadOkHttpProxy proxy) {
        }

        public void onProgress(int progress, double totalSize, double completedSize, String speedText) {
        }

        public abstract void success(String filePath);

        public abstract void failed(int code, String info);
    }

    public interface Upload {
        void success(FileServiceStatus.UploadResponse uploadResponse);

        /**
         * The service answered and did not store the file (not 2xx, or code not 0).
         */
        void remoteFailed(FileServiceStatus.UploadResponse uploadResponse);

        /**
         * No answer came (code -1), or there was nothing to send.
         */
        void failed(int code, String info);
    }
}
