/*
 * Keeps the registered grouping listeners and relays chart scrolling, crosshair and
 * candle-measuring events from one panel to them. Each fire method wraps its call in a lambda.
 * fire first finds the group of the widget whose panel id is fromId, then calls every listener
 * with that group and the fromId.
 */
package com.dalralix.dds2.greed.gui.docking.group;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Hands what one widget does to every grouped widget: the group is that of the widget with the
 * panel id the change came from; a widget in no group tells nobody.
 */
public class WidgetGroupingEventManager {

    /**
     * Copy-on-write, so a listener added or removed while an event is being delivered neither
     * breaks the loop nor changes that delivery.
     */
    private final List<IWidgetGroupingEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(IWidgetGroupingEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IWidgetGroupingEventListener listener) {
        listeners.remove(listener);
    }

    public void fireTimeScrolled(int fromId, boolean isChartShiftActive, long time, int margin) {
        fire(fromId, (listener, group) -> listener.scrollingChanged(group, fromId, isChartShiftActive, time, margin));
    }

    public void fireMouseCrossCursorChanged(int fromId, long time, double value, Instrument instrument) {
        fire(fromId, (listener, group) -> listener.mouseCrossCursorChanged(group, fromId, time, value, instrument));
    }

    public void fireMeasuringCandlesStarted(int fromId, long timeFrom, double valueFrom, Instrument instrument) {
        fire(fromId, (listener, group) -> listener.measuringCandlesStarted(group, fromId, timeFrom, valueFrom, instrument));
    }

    public void fireMeasuringCandlesChanged(int fromId, long timeTo, double valueTo, Instrument instrument) {
        fire(fromId, (listener, group) -> listener.measuringCandlesChanged(group, fromId, timeTo, valueTo, instrument));
    }

    public void fireMeasuringCandlesEnded(int fromId) {
        fire(fromId, (listener, group) -> listener.measuringCandlesEnded(group, fromId));
    }

    private void fire(int fromId, BiConsumer<IWidgetGroupingEventListener, WidgetGroup> event) {
        WidgetGroup group = null;
        for (IWidgetGroupingEventListener listener : listeners) {
            // If more than one registered widget has this panel id, the last one in the list
            // decides the group.
            if (listener instanceof IWidget && ((IWidget) listener).getPanelId() == fromId) {
                group = listener.getGroup();
            }
        }
        // With no matching widget, or a match that is in no group, delivery ends here and no
        // listener is called.
        if (group == null) {
            return;
        }
        // Every listener is called, including the source and widgets of other groups, and each
        // receives the source's group and fromId to set against its own group and panel id.
        for (IWidgetGroupingEventListener listener : listeners) {
            event.accept(listener, group);
        }
    }
}
