/*
 * Shared string keys and helpers for the network-check tasks: task type names that TaskReader maps
 * to classes, ${...} placeholders that tasks substitute into URL templates, and a default-port
 * lookup by URL scheme.
 */
package com.xh.assist.constant;

public class Constant {

    private static final int DEFAULT_PORT = 80;
    private static final int DEFAULT_PORT_HTTPS = 443;
    /**
     * Values of the JSON "class" field; each must match a key registered in TaskReader for the
     * task to be built.
     */
    public static final String PING = "Ping";
    public static final String DNS_LOOKUP = "DnsLookup";
    public static final String TRACE_ROUTE = "TraceRoute";
    public static final String MS_CHECK = "MsCheck";
    public static final String PLACE_HOLDER_TASK = "PlaceholderTask";
    public static final String UPLOAD_TEST = "UploadTest";
    public static final String DOWNLOAD_TEST = "DownloadTest";
    public static final String DOWNLOAD_PROXY_TEST = "DownloadProxyTest";
    public static final String BOX_UPLOAD_TEST = "BoxUploadTest";
    public static final String BOX_DOWNLOAD_TEST = "BoxDownloadTest";
    public static final String PORT_CHECK = "PortCheck";
    public static final String HEALTH_CHECK = "HealthCheck";
    public static final String PBS_CHECK_TASK = "PbsCheck";

    public static final String CHECK_LIST = "checkList";
    public static final String CHECK_LIST_UPDATE_TIME = "checkListUpdateTime";
    public static final String EXIT_ACTION = "com.xh.launcher.exit";
    public static final String TAG_TASK_NAME = "taskName";
    /**
     * Literal tokens searched for with String.replace, so they must appear exactly like this in
     * configured URLs or hosts.
     */
    public static final String TAG_SCHEMA = "${schema}";
    public static final String TAG_HOST = "${host}";
    public static final String TAG_PORT = "${port}";
    public static final String TAG_DIR_LOCATION = "${dir}";
    public static final String TAG_GATE_WAY = "${gateway}";
    public static final String TAG_IP = "${ip}";

    public static final String TAG_DESC = "desc";

    public static final String SESSION_RESET_ACTION = "com.zalnerex.cpvd.session.reset.success";

    /**
     * Only the exact lowercase string "https" gives 443; anything else, including "HTTPS", "http"
     * or null, gives 80.
     */
    public static int getDefaultPort(String schema) {

        if ("https".equals(schema)) {
            return DEFAULT_PORT_HTTPS;
        } else {
            return DEFAULT_PORT;
        }
    }

    /**
     * Further task type names kept apart from the registry keys above; none of them is registered
     * in TaskReader.
     */
    public static class TaskType {

        public static final String OSS_UPLOAD_TEST = "OssUploadTest";
        public static final String FILE_BOX_TEST = "FileBoxTest";
        public static final String CLASS_BOX_TEST = "ClassBoxTest";
        public static final String NETWORK_INFO = "NetworkInfo";

    }
}
