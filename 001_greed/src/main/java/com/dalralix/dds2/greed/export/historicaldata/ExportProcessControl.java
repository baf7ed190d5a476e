package com.dalralix.dds2.greed.export.historicaldata;

/**
 * The control of one export run, shared by what runs it and what may cancel it.
 */
public class ExportProcessControl {

    public enum State {
        STARTED, CANCELLED, FINISHED
    }

    private volatile State state = State.STARTED;

    public State getState() {
        return state;
    }

    /** Asks the export to stop; a finished one stays finished. */
    public void cancel() {
        if (state == State.STARTED) {
            state = State.CANCELLED;
        }
    }
}
