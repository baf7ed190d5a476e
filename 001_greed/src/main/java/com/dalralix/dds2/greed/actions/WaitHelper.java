package com.dalralix.dds2.greed.actions;

/**
 * Custom object for simple synchronization.
 * Use it like classic wait/notify: one thread calls doWait, another thread calls doNotify.
 */

public class WaitHelper {
    private final Object LOCK = new Object();

    private boolean wasSignalled = false;

    /**
     * Blocks until doNotify is called, then resets the signal; interrupts are ignored
     */
    public void doWait(){
        synchronized (LOCK) {
            // The loop guards against spurious wakeups. A doNotify before doWait stays in the flag
            // and is not lost.
            while (!wasSignalled){
                try {
                    LOCK.wait();
                } catch (InterruptedException IGNORE) {}
            }
            // Reset so the next doWait blocks again. Repeated notifies before a wait collapse into
            // one.
            wasSignalled = false;
        }
    }

    public void doNotify(){
        synchronized (LOCK) {
            wasSignalled = true;
            LOCK.notify();
        }
    }
}
