// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.IBar;

/** A kagi line segment. */
public interface IKagi extends IBar {
    long getEndTime();
    /** Bounds of the thin (yin) part as {low, high}, or null. */
    double[] getYinSpan();
    /** Bounds of the thick (yang) part as {low, high}, or null. */
    double[] getYangSpan();
    Boolean isRising();
    double getTurnaroundPrice();
    int getFormedElementsCount();
}
