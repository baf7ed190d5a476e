// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

/** The round trip to one server address, or a failure to reach it. */
public final class PingResult {
    private final String address;
    /** Milliseconds, or null when the address did not answer. */
    private final Long roundTripMillis;

    public PingResult(String address, Long roundTripMillis) {
        this.address = address;
        this.roundTripMillis = roundTripMillis;
    }

    @Override
    public String toString() {
        return address + (roundTripMillis == null ? " unreachable" : " " + roundTripMillis + " ms");
    }
}
