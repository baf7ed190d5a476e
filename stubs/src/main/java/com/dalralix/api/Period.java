// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public enum Period {
    TICK(0), ONE_SEC(1000), ONE_MIN(60_000), ONE_HOUR(3_600_000), DAILY(86_400_000);

    private final long interval;

    Period(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
