/*
 * Builds the two basket services from the current BasketConfig and registers them with the
 * inherited ServiceManager. It also exposes them through a lazily created shared instance.
 * Observer registration is forwarded to BaseService's static methods, not kept per manager.
 */
package com.zalnerex.basket;

import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceManager;
import com.zalnerex.service.ServiceObserver;

public class BasketManager extends ServiceManager {

    private static BasketManager instance;

    public static BasketManager getInstance() {
        if (instance == null) {
            instance = new BasketManager();
        }
        return instance;
    }

    public final BasketFileService basketFileServer;
    public final SmartClassService smartClassService;

    /**
     * BasketConfig is read only here, so a config installed with setBasketConfig after the
     * instance exists does not affect these services.
     */
    public BasketManager() {
        BasketConfig config = BasketConfig.getBasketConfig();
        basketFileServer = new BasketFileService(config.basketFileServiceConfig());
        smartClassService = new SmartClassService(config.basketSmartClassConfig());

        addCustomService(basketFileServer);
        addCustomService(smartClassService);
    }

    public BasketFileService getBasketFileServer() {
        return basketFileServer;
    }


    public SmartClassService getSmartClassService() {
        return smartClassService;
    }


    /**
     * Goes to BaseService's static registry, so it works without calling getInstance first.
     */
    public static void addObserver(ServiceObserver observer) {
        BaseService.addObserver(observer);
    }

    public static void removeObserver(ServiceObserver observer) {
        BaseService.removeObserver(observer);
    }
}
