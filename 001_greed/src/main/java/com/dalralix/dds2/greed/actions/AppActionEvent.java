package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.gui.core.IEvent;

import java.util.EventObject;

/**
 * A platform action published through GreedContext.publishEvent: updateGuiBefore runs on the Event
 * Dispatch Thread, then doAction on a worker thread, then updateGuiAfter on the Event Dispatch
 * Thread. The two GUI steps run only when the constructor asks for them.
 */
public class AppActionEvent extends EventObject implements IEvent {

    private static final long serialVersionUID = 1L;

    private final boolean runUpdateGuiBefore;
    private final boolean runUpdateGuiAfter;

    public AppActionEvent(Object source, boolean runUpdateGuiBefore, boolean runUpdateGuiAfter) {
        super(source);
        this.runUpdateGuiBefore = runUpdateGuiBefore;
        this.runUpdateGuiAfter = runUpdateGuiAfter;
    }

    public boolean isRunUpdateGuiBefore() {
        return runUpdateGuiBefore;
    }

    public boolean isRunUpdateGuiAfter() {
        return runUpdateGuiAfter;
    }

    public void updateGuiBefore() {
    }

    public void doAction() {
    }

    public void updateGuiAfter() {
    }
}
