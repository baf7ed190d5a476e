// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** Told when the user changes a chart object. */
public interface ChartObjectListener {
    /** The object was dragged; the event holds the old and new price. */
    void moved(ChartObjectEvent e);

    /** The object is about to be removed; {@link ChartObjectEvent#cancel()} keeps it. */
    void deleted(ChartObjectEvent e);
}
