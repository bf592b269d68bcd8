package com.xh.assist.bean;

/**
 * Health of one server or component as its health endpoint reports it, e.g. {"status":"UP"}.
 */
public class Health {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Healthy only when the status is exactly "UP"; a missing status counts as unhealthy.
     */
    public boolean isHealth() {
        return "UP".equals(status);
    }
}
