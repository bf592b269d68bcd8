/** Stand-in for the zaze utility library's ThreadManager (not served by any registry): runs work on the main thread. */
package com.zaze.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static volatile ThreadManager instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper.
     */
    public void runInUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
