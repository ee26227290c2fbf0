/*
 * Stand-in for ThreadPool of the Aliyun/Alibaba thread pool SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPool {

    public static class DefaultThreadPool {
        private static final DefaultThreadPool instance = new DefaultThreadPool();
        private final ExecutorService executor = Executors.newCachedThreadPool();

        public static DefaultThreadPool getInstance() {
            return instance;
        }

        public Future<?> submit(Runnable task) {
            return executor.submit(task);
        }
    }
}
