// Stand-in for the UI utility library's AWTThreadExecutor: runs work on the event dispatch thread.
package com.dalralix.util;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Either the static calls with a task, or a subclass whose invoke() runs on the event thread through execute(). */
public class AWTThreadExecutor {

    /** The work of a subclass. */
    protected void invoke() {
    }

    /** Runs invoke() on the event dispatch thread: at once when already there, else later. */
    public void execute() {
        execute(this::invoke);
    }

    /** Runs invoke() on the event dispatch thread; with later set, always in a later event, even from that thread. */
    public void execute(boolean later) {
        if (later) {
            EventQueue.invokeLater(this::invoke);
        } else {
            execute();
        }
    }

    /** Runs invoke() on the event dispatch thread and waits for it. */
    public void executeAndWait() {
        executeAndWait((Runnable) this::invoke);
    }

    /** Runs the task on the event dispatch thread: at once when already there, else later. */
    public static void execute(Runnable task) {
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
    }

    /** Runs the task on the event dispatch thread, waits for it and returns its result. */
    public static <T> T executeAndWait(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        executeAndWait((Runnable) future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }

    /** Runs the task on the event dispatch thread and waits for it. */
    public static void executeAndWait(Runnable task) {
        if (EventQueue.isDispatchThread()) {
            task.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }
}
