package com.zalnerex.service.file;

/**
 * Requests and answers of the file service.
 */
public class FileServiceStatus {

    /**
     * A file to fetch: url with a scheme is used as is, otherwise it is a path on the file
     * service. With autoRetry (the default) a failed download of such a path is tried once more on
     * the next address of the service.
     */
    public static class DownRequest {
        private final String url;
        private final String path;
        private boolean autoRetry = true;

        public DownRequest(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }

        public boolean isAutoRetry() {
            return autoRetry;
        }

        public void setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
        }
    }

    /**
     * A local file to store under type, e.g. "xhtest".
     */
    public static class UploadRequest {
        private final String type;
        private final String filePath;

        public UploadRequest(String type, String filePath) {
            this.type = type;
            this.filePath = filePath;
        }

        public String getType() {
            return type;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * The service's answer to an upload: {"code":0,"name":"<stored name>","size":<bytes>}, code 0
     * meaning stored. httpCode and body keep the answer as it came.
     */
    public static class UploadResponse {
        private int code = -1;
        private String name;
        private long size;
        private transient int httpCode;
        private transient String body;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public String getBody() {
            return body;
        }

        void setAnswer(int httpCode, String body) {
            this.httpCode = httpCode;
            this.body = body;
        }

        @Override
        public String toString() {
            return "UploadResponse{httpCode=" + httpCode + ", code=" + code + ", name=" + name
                    + ", size=" + size + ", body=" + body + "}";
        }
    }
}
