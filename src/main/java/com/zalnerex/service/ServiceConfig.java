package com.zalnerex.service;

/**
 * 服务配置: the service's micro-server type and how long (ms) a status check may take.
 */
public class ServiceConfig {

    private final String serviceType;
    private final long timeout;

    public ServiceConfig(String serviceType, long timeout) {
        this.serviceType = serviceType;
        this.timeout = timeout;
    }

    public String getServiceType() {
        return serviceType;
    }

    public long getTimeout() {
        return timeout;
    }
}
