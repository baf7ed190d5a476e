/*
 * Broadcasts three widget-state commands to each registered ConditionalOrderWidgetStateListener in
 * registration order: showing or hiding stop orders, clearing everything, and restoring the
 * default stop condition labels. A listener already present by equals() is not added twice, and
 * clear() empties the list without notifying anyone.
 */
package com.dalralix.dds2.greed.service.handler.conditional;

import java.util.ArrayList;
import java.util.List;

public class ConditionalOrderWidgetStateController implements IConditionalOrderWidgetStateController {
    /**
     * Each broadcast iterates this list directly, so a listener must not add or remove listeners
     * from inside a callback, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private List<ConditionalOrderWidgetStateListener> listeners = new ArrayList<ConditionalOrderWidgetStateListener>();

    public void addListener(ConditionalOrderWidgetStateListener widget) {
        if (!listeners.contains(widget)) {
            listeners.add(widget);
        }
    }

    public void removeListener(ConditionalOrderWidgetStateListener widget) {
        listeners.remove(widget);
    }

    public void setStopOrdersVisible(boolean pos) {
        for (ConditionalOrderWidgetStateListener listener: listeners) {
            listener.setStopOrdersVisible(pos);
        }
    }

    public void clearEverything() {
        for (ConditionalOrderWidgetStateListener listener: listeners) {
            listener.clearEverything();
        }
    }

    public void setDefaultStopConditionLabels() {
        for (ConditionalOrderWidgetStateListener listener: listeners) {
            listener.setDefaultStopConditionLabels();
        }
    }

    public void clear() {
        listeners.clear();
    }
}
