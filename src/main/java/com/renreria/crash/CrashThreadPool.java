/*
 * Exposes one process-wide single-thread executor, so tasks submitted to it run one at a time in
 * the order they were submitted.
 */
package com.renreria.crash;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报线程池
 */
public class CrashThreadPool {

    private static final ExecutorService crashThreadPool = Executors.newSingleThreadExecutor();

    public static ExecutorService getCrashThreadPool() {
        return crashThreadPool;
    }
}
