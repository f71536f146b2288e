/*
 * Runs background work off the main thread on one shared, unbounded cached pool of daemon threads.
 */
package com.velletix.idverification.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池：网络请求和耗时的图片处理在这里执行，不占主线程
 */
public class ThreadManager {

    /**
     * Idle threads are reused and new ones created as needed, each named velletix-worker; as
     * daemon threads they never hold the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "velletix-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        // The runnable runs off the main thread, so any view update it makes must be posted back
        // to the main thread.
        EXECUTOR.execute(runnable);
    }
}
