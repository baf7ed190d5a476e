// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** A ChartObjectListener that ignores every change; override what matters. */
public class ChartObjectAdapter implements ChartObjectListener {
    @Override
    public void moved(ChartObjectEvent e) {
    }

    @Override
    public void deleted(ChartObjectEvent e) {
    }
}
