/*
 * Immutable notice of a panel's new tick button color mode. getBidMode and getAskMode delegate to
 * the mode, so a null mode would throw there; fireColorChanged avoids this by returning before
 * building an event for null.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorSet;

public class TickButtonColorEvent {
    private final long panelId;
    private final TickButtonColorMode mode;

    public TickButtonColorEvent(long panelId, TickButtonColorMode mode) {
        this.panelId = panelId;
        this.mode = mode;
    }

    /** An event of the default slot 0. */
    public TickButtonColorEvent(TickButtonColorMode mode) {
        this(0L, mode);
    }

    public long getPanelId() {
        return panelId;
    }

    public TickButtonColorSet getBidMode() {
        return mode.getBid();
    }

    public TickButtonColorSet getAskMode() {
        return mode.getAsk();
    }

    public TickButtonColorMode getMode() {
        return mode;
    }
}
