// Stand-in for the login library's local log queue: log events wait here until the reader thread takes them; the oldest are dropped when it is full.
package com.dalralix.login.controller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Level;
import org.apache.log4j.spi.ThrowableInformation;

public final class LocalLogMessageQueue {

    private static final int CAPACITY = 10_000;
    private static final LocalLogMessageQueue INSTANCE = new LocalLogMessageQueue();

    private final BlockingQueue<LocalLogMessageBean> queue = new LinkedBlockingQueue<>(CAPACITY);

    private LocalLogMessageQueue() {
    }

    public static LocalLogMessageQueue getInstance() {
        return INSTANCE;
    }

    public void put(Level level, String loggerName, String renderedMessage, String[] throwableStrRep,
        ThrowableInformation throwableInformation) {
        put(new LocalLogMessageBean(level, loggerName, renderedMessage, throwableStrRep, throwableInformation));
    }

    public void put(LocalLogMessageBean bean) {
        while (!queue.offer(bean)) {
            queue.poll();
        }
    }

    /** Waits for the next message. */
    public LocalLogMessageBean poll() throws InterruptedException {
        return queue.take();
    }
}
