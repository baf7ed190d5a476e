/*
 * Deprecated handler that receives one of two event kinds with an untyped payload.
 */
package com.dalralix.dds2.greed.gui.component.chart.listeners;

@Deprecated
public interface IEventHandler {
    public enum Event{STRATEGY_STATE_CHANGED, PRESENTED_INSTRUMENTS_CHANGED};
    void handle(Event event, Object data);
}
