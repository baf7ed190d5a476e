// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public interface ITick extends ITimedData {
    double getBid();
    double getAsk();
    long getTime();
}
