/*
 * File service whose URLs are built from an IP and port set by the caller, not from the configured
 * service list. Only status index 0 is checked or read.
 */
package com.xh.common.util;

import android.text.TextUtils;

import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.ServiceStatus;
import com.zalnerex.service.ServiceUrl;
import com.zalnerex.service.file.FileService;

public class MyFileService extends FileService {

    private String ip;
    private String port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public MyFileService() {
        super(ServerConfig.getConfig().boxFileServiceConfig());
    }

    @Override
    public ServiceUrl getServiceUrl(int i) {
        // A new MyServiceUrl is made for each call; it reads the outer ip and port at use time, so
        // values set later still apply.
        return new MyServiceUrl(getServiceType(),i);
    }

    public void syncCheckStatus() {
        // Checks the status of index 0 only, which getCheckStatus then returns.
        syncCheckStatus(new int[]{0});
    }

    public ServiceStatus getCheckStatus() {
        return getServiceStatus(0);
    }

    private class MyServiceUrl extends ServiceUrl {
        public MyServiceUrl(String serviceType, int micro) {
            super(serviceType, micro);
        }

        @Override
        public String getDomainOrIp() {
            return ip;
        }

        @Override
        public String getMicroUrl(String suffix) {
            // The port is added only when it is non-empty: ip "h", port "80" and suffix "/s" give
            // "h:80/s", while an empty port gives "h/s".
            return ip+(TextUtils.isEmpty(port)?"":":"+port)+suffix;
        }

        @Override
        public boolean nextMicro() {
            // Returning false reports that there is no further micro entry to try.
            return false;
        }
    }
}
