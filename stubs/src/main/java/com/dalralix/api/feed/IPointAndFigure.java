// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.IBar;

/** A point-and-figure column. */
public interface IPointAndFigure extends IBar {
    long getEndTime();
    /** True for a column of rises (X), false for falls (O). */
    Boolean isRising();
}
