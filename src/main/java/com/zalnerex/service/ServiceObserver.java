package com.zalnerex.service;

/**
 * Hears every status a service sets, on the thread that set it.
 */
public interface ServiceObserver {
    void onStatusChanged(BaseService service, int id, ServiceStatus status);
}
