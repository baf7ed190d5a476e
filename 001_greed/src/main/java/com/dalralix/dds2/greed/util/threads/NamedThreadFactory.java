package com.dalralix.dds2.greed.util.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives the threads it makes the given name; from the second thread on, a number is added.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        int n = count.incrementAndGet();
        return new Thread(runnable, n == 1 ? name : name + "-" + n);
    }
}
