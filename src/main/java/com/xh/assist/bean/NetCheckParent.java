package com.xh.assist.bean;

import java.io.Serializable;

/**
 * One check item row. Rows are used as HashMap keys and several rows may share an id, so
 * equals and hashCode stay those of Object: each row is its own key.
 */
public class NetCheckParent implements Serializable {

    private long id;
    private String title;
    private String description;
    private String detail;
    private int status;  // 0 检测中, 1 成功, 2 失败

    public NetCheckParent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
