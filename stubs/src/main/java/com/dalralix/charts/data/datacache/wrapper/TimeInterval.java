// Stand-in for the charts library's time interval (outside code): a start and an end time in milliseconds.
package com.dalralix.charts.data.datacache.wrapper;

public class TimeInterval {
    private final long start;
    private final long end;

    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
