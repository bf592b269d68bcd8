/** Stand-in for the zaze utility library's TaskEntity (not served by any registry): one unit of work for a TaskAsyncMulti. */
package com.zaze.utils.task;

import java.util.concurrent.atomic.AtomicLong;

public abstract class TaskEntity {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final String taskId;

    /**
     * An entity with a generated id.
     */
    public TaskEntity() {
        this("task-" + NEXT_ID.incrementAndGet());
    }

    public TaskEntity(String taskId) {
        this.taskId = taskId;
    }

    /**
     * The work; called once on a background thread with this entity.
     */
    public abstract void onExecute(TaskEntity entity);

    @Override
    public String toString() {
        return "TaskEntity[" + taskId + "]";
    }
}
