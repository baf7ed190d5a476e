package com.dalralix.dds2.greed.threads;

import com.dalralix.dds2.greed.util.threads.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadExecutorFactory {

    /**
     * Creates an unconfigurable Executor that uses a single named worker thread operating off an unbounded queue.
     * @param name thread name
     * @return {@link ExecutorService}
     */
    public static ExecutorService newSingleThreadExecutor(String name) {
        // The unconfigurable wrapper stops callers from casting back and resizing the pool, so
        // tasks always run one at a time in submission order. The queue is unbounded, so
        // submissions are not rejected and a backlog can grow without limit.
        return Executors.unconfigurableExecutorService
                (new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory(name)));
    }
}
