// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public enum OfferSide {
    BID, ASK
}
