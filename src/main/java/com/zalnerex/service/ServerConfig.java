package com.zalnerex.service;

/**
 * 服务相关的配置, replaceable through setConfig. Each call to a config method builds a new
 * ServiceConfig, so a replacement applies to services created afterwards.
 */
public class ServerConfig {

    private static ServerConfig config = new ServerConfig();

    public static ServerConfig getConfig() {
        return config;
    }

    public static void setConfig(ServerConfig config) {
        ServerConfig.config = config;
    }

    public ServiceConfig boxFileServiceConfig() {
        return new ServiceConfig("BOX_FILE", getTimeout());
    }

    protected long getTimeout() {
        return 5000;
    }
}
