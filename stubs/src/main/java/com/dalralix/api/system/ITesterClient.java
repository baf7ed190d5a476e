// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.system;

public interface ITesterClient {
    /** How ticks are made up from bars when only bars are at hand. */
    enum InterpolationMethod {
        CLOSE_TICK, CUBIC_SPLINE, FOUR_TICKS, OPEN_TICK
    }
}
