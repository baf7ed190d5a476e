// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed;

/** Which price of the base bars forms renko, line break and kagi elements. */
public enum CreationPoint {
    CLOSE, OPEN
}
