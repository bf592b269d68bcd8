/** Stand-in for the zaze utility library's TaskAsyncMulti (not served by any registry): a queue running at most max entities at once on background threads. */
package com.zaze.utils.task;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Entities start in the order pushed. execute() starts as many as max allows; each entity whose
 * onExecute returns lets the next waiting one start; notifyExecute() also starts the next waiting
 * one after notifyCount calls since the last start it made, as long as fewer than max run.
 */
public class TaskAsyncMulti {

    private static final String TAG = "ZTask";

    private final Object lock = new Object();
    private final ArrayDeque<TaskEntity> waiting = new ArrayDeque<>();
    private int max = 1;
    private int notifyCount = 1;
    /** Entities whose onExecute has not returned yet. */
    private int running = 0;
    /** notifyExecute() calls since the last start notifyExecute() made. */
    private int notifyCalls = 0;

    public TaskAsyncMulti push(TaskEntity entity) {
        if (entity != null) {
            synchronized (lock) {
                waiting.addLast(entity);
            }
            Task.log("push " + entity);
        }
        return this;
    }

    /**
     * How many entities may run at once (at least 1).
     */
    public TaskAsyncMulti setMax(int max) {
        synchronized (lock) {
            this.max = Math.max(1, max);
        }
        return this;
    }

    /**
     * How many notifyExecute() calls start the next waiting entity (at least 1).
     */
    public TaskAsyncMulti setNotifyCount(int notifyCount) {
        synchronized (lock) {
            this.notifyCount = Math.max(1, notifyCount);
        }
        return this;
    }

    /**
     * Starts waiting entities until max run.
     */
    public void execute() {
        synchronized (lock) {
            while (running < max && !waiting.isEmpty()) {
                startNextLocked();
            }
        }
    }

    /**
     * Counts a call; on the notifyCount-th call since the last start made here, starts the next
     * waiting entity when fewer than max run.
     */
    public void notifyExecute() {
        synchronized (lock) {
            notifyCalls++;
            if (notifyCalls >= notifyCount && running < max && !waiting.isEmpty()) {
                notifyCalls = 0;
                startNextLocked();
            }
        }
    }

    /**
     * True once no pushed entity waits to start (running ones may still be busy).
     */
    public boolean isIdle() {
        synchronized (lock) {
            return waiting.isEmpty();
        }
    }

    void clearWaiting() {
        synchronized (lock) {
            waiting.clear();
        }
    }

    private void startNextLocked() {
        final TaskEntity entity = waiting.pollFirst();
        if (entity == null) {
            return;
        }
        running++;
        Task.log("start " + entity + " (running " + running + "/" + max + ", waiting " + waiting.size() + ")");
        try {
            Task.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    runEntity(entity);
                }
            });
        } catch (RuntimeException e) {
            running--;
            Log.w(TAG, "cannot start " + entity, e);
        }
    }

    private void runEntity(TaskEntity entity) {
        try {
            entity.onExecute(entity);
        } catch (Throwable t) {
            Log.w(TAG, entity + " failed", t);
        } finally {
            synchronized (lock) {
                running--;
                Task.log("end " + entity + " (running " + running + ", waiting " + waiting.size() + ")");
                if (running < max && !waiting.isEmpty()) {
                    startNextLocked();
                }
            }
        }
    }
}
