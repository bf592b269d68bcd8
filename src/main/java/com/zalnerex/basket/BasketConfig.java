/*
 * Supplies the settings the basket services are built from. One replaceable static instance hands
 * out a ServiceConfig for each service, and each one pairs a fixed identifier with the shared
 * timeout.
 */
package com.zalnerex.basket;

import com.zalnerex.service.ServiceConfig;

/**
 * 服务相关的配置
 */


public class BasketConfig {

    private static BasketConfig basketConfig = new BasketConfig();

    public static BasketConfig getBasketConfig() {
        return basketConfig;
    }

    public static void setBasketConfig(BasketConfig basketConfig) {
        BasketConfig.basketConfig = basketConfig;
    }

    public ServiceConfig basketSmartClassConfig() {
        return new ServiceConfig("BSB301004",getTimeout());
    }


    public ServiceConfig basketFileServiceConfig() {
        return new ServiceConfig("BSB301003",getTimeout());
    }


    // 是否在网络恢复时自动检测服务可用性
    public boolean autoReCheck() {
        return true;
    }

    /**
     * Milliseconds. Both ServiceConfig factories read this, so a subclass that overrides it
     * changes both services.
     */
    protected long getTimeout() {
        return 5000;
    }

}
