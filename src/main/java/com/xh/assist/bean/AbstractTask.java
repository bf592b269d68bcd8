/*
 * Base for the check tasks built from configuration: it holds a task's id, name, tree level and
 * check item, builds result rows, and passes them to the registered callback. Subclasses override
 * createTask to return a TaskEntity whose onExecute runs the check and reports through
 * buildNetCheckChild or updateTask. setTaskCallBack must therefore be called before either of
 * these runs.
 */
package com.xh.assist.bean;

import com.xh.assist.netcheck.NetCheckChild;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共参数
 */
public class AbstractTask {

    public interface TaskCallBack {
        void onUpdateTask(NetCheckChild netCheckChild);
    }

    /**
     * Shared by every instance, so the first call to getTaskId anywhere returns "1" and each later
     * call returns the next number.
     */
    private static AtomicInteger taskId = new AtomicInteger();

    // 每一个接口检测有一个ID，下级加载自己的ID作为父ID，丢给自己的子
    private int id;
    // 名称
    private String name;
    private int level;
    // 检测项目id，每个检测项可以由多个任务组成
    private int checkItemId;
    private TaskCallBack taskCallBack;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getTaskId() {
        return String.valueOf(taskId.addAndGet(1));
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TaskEntity createTask(int parentId) {
        return createTask(parentId, null);
    }

    public TaskEntity createTask(int parentId, HashMap<String, Object> param) {
        return new TaskEntity() {
            @Override
            public void onExecute(TaskEntity taskEntity) {

            }
        };
    }

    void updateTask(NetCheckChild child) {
        // Throws a NullPointerException if setTaskCallBack was never called.
        taskCallBack.onUpdateTask(child);
    }

    public void setTaskCallBack(TaskCallBack taskCallBack) {
        this.taskCallBack = taskCallBack;
    }

    /**
     * The row takes this task's own id, level and check item plus the caller's parentId, and it is
     * reported to the callback at once.
     */
    protected NetCheckChild buildNetCheckChild(long parentId, String name, String detail, int status) {
        NetCheckChild child = new NetCheckChild(id, parentId);
        child.setLevel(getLevel());
        child.setFullReportParentId(checkItemId);
        child.setDescription(name);
        child.setDetail(detail);
        child.setStatus(status);
        updateTask(child);
        return child;
    }

    /**
     * With no param, the bare name is returned. Otherwise "taskName" is used as a prefix: parent
     * "A" and name "DNS" give "A - DNS", and a missing taskName gives " - DNS".
     */
    String appendParentTaskName(HashMap<String, Object> param) {
        if (param == null) {
            return getName();
        }
        String parentTaskName = (String) param.get("taskName");
        parentTaskName = parentTaskName == null ? "" : parentTaskName;
        return parentTaskName + " - " + getName();
    }
}
