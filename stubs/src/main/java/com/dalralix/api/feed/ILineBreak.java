// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.IBar;

/** A line-break element. */
public interface ILineBreak extends IBar {
    long getEndTime();
    Boolean isRising();
    /** The price the next element must pass to turn the direction. */
    double getTurnaroundPrice();
    double getWickPrice();
    int getFormedElementsCount();
}
