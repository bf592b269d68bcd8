package com.zalnerex.service;

import java.util.Map;

public interface ServiceCallback {

    /**
     * End of one status check.
     */
    interface ServerCheck {
        void onFinish(ServiceStatus status);
    }

    /**
     * End of a cluster check: for each service, in the order they were added, the status of
     * every id checked.
     */
    interface ClusterCheck {
        void onFinish(Map<BaseService, Map<Integer, ServiceStatus>> statuses);
    }
}
