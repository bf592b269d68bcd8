/*
 * One result row of a network check: it adds a parent link, a layer level and a full-report parent
 * id to the id and status held by NetCheckParent.
 */
package com.xh.assist.netcheck;

import com.xh.assist.bean.NetCheckParent;

import java.io.Serializable;

public class NetCheckChild extends NetCheckParent implements Serializable {


    private long parentId;

    private int level;  // 表示属于第几层
    private int fullReportParentId; // 全量报告中的上级 id

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFullReportParentId() {
        return fullReportParentId;
    }

    public void setFullReportParentId(int fullReportParentId) {
        this.fullReportParentId = fullReportParentId;
    }

    /**
     * The id goes to NetCheckParent; parentId is kept here as a long, unlike the int
     * fullReportParentId.
     */
    public NetCheckChild(long id, long parentId) {
        super(id);
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Only delegates. Tasks set CheckStatus.SUCCESS or CheckStatus.ERROR.
     */
    @Override
    public void setStatus(int status) {
        super.setStatus(status);
    }
}
