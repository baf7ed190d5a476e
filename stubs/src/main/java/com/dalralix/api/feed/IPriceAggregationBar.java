// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

import com.dalralix.api.IBar;

/** A bar that ends when a number of ticks or a price move is reached (tick bar, range bar, renko brick). */
public interface IPriceAggregationBar extends IBar {
    long getEndTime();
}
