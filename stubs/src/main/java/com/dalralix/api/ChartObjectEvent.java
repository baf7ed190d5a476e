// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** A change of a chart object: old and new price; a listener may alter the new price or cancel the change. */
public class ChartObjectEvent {
    private final double oldDouble;
    private double newDouble;
    private boolean cancelled;

    public ChartObjectEvent(double oldDouble, double newDouble) {
        this.oldDouble = oldDouble;
        this.newDouble = newDouble;
    }

    public double getOldDouble() {
        return oldDouble;
    }

    public double getNewDouble() {
        return newDouble;
    }

    public void setNewDouble(double newDouble) {
        this.newDouble = newDouble;
    }

    public void cancel() {
        cancelled = true;
    }
}
