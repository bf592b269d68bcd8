/** Stand-in for the zaze utility library's Task (not served by any registry): creates task queues, clears them, switches logging. */
package com.zaze.utils.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Task {

    private static final String TAG = "ZTask";

    private static volatile boolean needLog = false;

    /** Every queue made by executeOnAsyncMulti(), held weakly so that clear() can reach it. */
    private static final Set<TaskAsyncMulti> QUEUES =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<TaskAsyncMulti, Boolean>()));

    /** Background threads for the entities: one per running entity, idle ones are reused. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "zaze-task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Task create() {
        return new Task();
    }

    public static void setNeedLog(boolean needLog) {
        Task.needLog = needLog;
    }

    /**
     * Drops the entities still waiting in every queue made by executeOnAsyncMulti(); running ones
     * go on to their end.
     */
    public static void clear() {
        List<TaskAsyncMulti> queues;
        synchronized (QUEUES) {
            queues = new ArrayList<>(QUEUES);
        }
        for (TaskAsyncMulti queue : queues) {
            queue.clearWaiting();
        }
        log("clear");
    }

    /**
     * A new queue running its entities on background threads, several at once.
     */
    public TaskAsyncMulti executeOnAsyncMulti() {
        TaskAsyncMulti queue = new TaskAsyncMulti();
        QUEUES.add(queue);
        return queue;
    }

    static void log(String msg) {
        if (needLog) {
            Log.i(TAG, msg);
        }
    }
}
