package com.zalnerex.service;

import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.util.XHLog;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A service whose status is checked per id (a class id, or 0 for a single address). The last
 * status set for each id is kept, and every observer hears it.
 */
public abstract class BaseService {
    private static final String TAG = "BaseService";

    private static final List<ServiceObserver> observers = new CopyOnWriteArrayList<>();

    private final ServiceConfig serviceConfig;
    private final Map<Integer, ServiceStatus> statusMap = new ConcurrentHashMap<>();

    public BaseService(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    public static void addObserver(ServiceObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(ServiceObserver observer) {
        observers.remove(observer);
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public String getServiceType() {
        return serviceConfig.getServiceType();
    }

    /**
     * Checks whether the service is up for id. It must end with callback.onFinish, with the
     * status it set through setServiceStatus.
     */
    protected abstract void checkStatus(int id, ServiceCallback.ServerCheck callback) throws Exception;

    /**
     * By default the first micro-server entry of this service's type, whatever the id.
     */
    public ServiceUrl getServiceUrl(int id) {
        return new ServiceUrl(getServiceType(), 0);
    }

    public String getMicroUrl(int id, String suffix) {
        return getServiceUrl(id).getMicroUrl(suffix);
    }

    public ServiceStatus setServiceStatus(int id, boolean enable, String msg) {
        ServiceStatus status = new ServiceStatus(enable, msg);
        statusMap.put(id, status);
        XHLog.i(TAG, "%s(%s) : %s", getServiceType(), id, status);
        for (ServiceObserver observer : observers) {
            observer.onStatusChanged(this, id, status);
        }
        return status;
    }

    /**
     * The last status set for id, null when it was never checked.
     */
    public ServiceStatus getServiceStatus(int id) {
        return statusMap.get(id);
    }

    /**
     * Checks every id and returns when each check has finished or the config's timeout (ms) has
     * passed. A check that throws or has not finished by then leaves its id not enabled. It blocks,
     * so it must not run on the thread the checks answer on.
     */
    public void syncCheckStatus(int[] ids) {
        Set<Integer> idSet = new LinkedHashSet<>();
        if (ids != null) {
            for (int id : ids) {
                idSet.add(id);
            }
        }
        final Set<Integer> finished = ConcurrentHashMap.newKeySet();
        final CountDownLatch latch = new CountDownLatch(idSet.size());
        for (final Integer id : idSet) {
            try {
                checkStatus(id, new ServiceCallback.ServerCheck() {
                    @Override
                    public void onFinish(ServiceStatus status) {
                        if (finished.add(id)) {
                            latch.countDown();
                        }
                    }
                });
            } catch (Exception e) {
                XHLog.e(TAG, "%s(%s) check failed: %s", getServiceType(), id, e);
                if (finished.add(id)) {
                    setServiceStatus(id, false, e.toString());
                    latch.countDown();
                }
            }
        }
        try {
            latch.await(serviceConfig.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Integer id : idSet) {
            if (finished.add(id)) {
                setServiceStatus(id, false, "检测超时(" + serviceConfig.getTimeout() + "ms)");
            }
        }
    }

    /**
     * A GET to url ("http://" added when it has no scheme), to be given a callback and sent.
     */
    public XHRequestOkHttpProxy get(String url) {
        XHRequestOkHttpProxy proxy = XHRequestOkHttpProxy.createOkHttp();
        proxy.setUrl(withScheme(url));
        return proxy;
    }

    protected static boolean hasScheme(String url) {
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    protected static String withScheme(String url) {
        return url == null || hasScheme(url) ? url : "http://" + url;
    }
}
