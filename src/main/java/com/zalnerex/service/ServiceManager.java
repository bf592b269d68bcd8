package com.zalnerex.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A cluster of services checked together.
 */
public class ServiceManager {

    private final List<BaseService> services = new CopyOnWriteArrayList<>();

    /**
     * Cluster checks run one after the other on this thread, never on the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ServiceCluster");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void addCustomService(BaseService service) {
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    /**
     * Checks every added service for every class id of the request, then hands the statuses to
     * callback when it is not null.
     */
    public void asyncCheckServiceCluster(final ServiceRequest request, final ServiceCallback.ClusterCheck callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Integer> classIds = request == null ? null : request.getClassIds();
                int[] ids = new int[classIds == null ? 0 : classIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = classIds.get(i);
                }
                Map<BaseService, Map<Integer, ServiceStatus>> result = new LinkedHashMap<>();
                for (BaseService service : services) {
                    service.syncCheckStatus(ids);
                    Map<Integer, ServiceStatus> statuses = new LinkedHashMap<>();
                    for (int id : ids) {
                        statuses.put(id, service.getServiceStatus(id));
                    }
                    result.put(service, statuses);
                }
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }
}
