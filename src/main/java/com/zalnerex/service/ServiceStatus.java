package com.zalnerex.service;

/**
 * Result of one status check: whether the service can be used, and the message it was set with
 * (the answer or the error).
 */
public class ServiceStatus {

    private final boolean enable;
    private final String message;

    public ServiceStatus(boolean enable, String message) {
        this.enable = enable;
        this.message = message;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServiceStatus{enable=" + enable + ", message=" + message + "}";
    }
}
