/*
 * Holds one shared pool of exactly four threads. With an unbounded queue, extra tasks wait instead
 * of being rejected, and since core and maximum are both 4 the 30-second keep-alive never shrinks
 * the pool.
 */
package com.quavator.huaningnews.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pool for downloads and uploads done off the main thread.
 */
public class ThreadManager {

    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
