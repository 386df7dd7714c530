package com.ys.serialport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool for the light board's blocking requests.
 */
public class ThreadManager {
    private static ExecutorService normalPool;

    public static synchronized ExecutorService getNormalPool() {
        if (normalPool == null) {
            normalPool = Executors.newCachedThreadPool();
        }
        return normalPool;
    }
}
