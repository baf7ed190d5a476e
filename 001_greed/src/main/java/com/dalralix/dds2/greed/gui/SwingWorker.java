package com.dalralix.dds2.greed.gui;

/**
 * A background task in the older form: started with execute(), construct() runs off the event
 * thread and gives the result that get() returns, then finished() runs on the event thread.
 */
public abstract class SwingWorker<T> extends javax.swing.SwingWorker<T, Void> {

    protected abstract T construct() throws Exception;

    protected abstract void finished();

    @Override
    protected final T doInBackground() throws Exception {
        return construct();
    }

    @Override
    protected final void done() {
        finished();
    }
}
