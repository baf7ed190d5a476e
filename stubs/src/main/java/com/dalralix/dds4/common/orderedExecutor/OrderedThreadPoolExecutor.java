// Stand-in for the transport library's ordered executor: tasks with the same order key run one after another, in submission order.
package com.dalralix.dds4.common.orderedExecutor;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrderedThreadPoolExecutor extends ThreadPoolExecutor {

    /** A task that supplies the key of the lane it must run in. */
    public interface OrderedTask {
        Object getOrderKey();
    }

    public interface OrderedRunnable extends Runnable, OrderedTask {
    }

    private final Map<Object, Queue<Runnable>> lanes = new HashMap<>();

    public OrderedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    public void execute(Runnable command) {
        if (!(command instanceof OrderedTask)) {
            super.execute(command);
            return;
        }
        final Object key = ((OrderedTask) command).getOrderKey();
        synchronized (lanes) {
            Queue<Runnable> lane = lanes.get(key);
            if (lane != null) {
                lane.add(command);
                return;
            }
            lanes.put(key, new ArrayDeque<Runnable>());
        }
        super.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = command;
                while (next != null) {
                    try {
                        next.run();
                    } catch (RuntimeException e) {
                        Thread t = Thread.currentThread();
                        t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    }
                    synchronized (lanes) {
                        next = lanes.get(key).poll();
                        if (next == null) {
                            lanes.remove(key);
                        }
                    }
                }
            }
        });
    }
}
