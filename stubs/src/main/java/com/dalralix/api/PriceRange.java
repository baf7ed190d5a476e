// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public final class PriceRange implements Comparable<PriceRange> {
    private final int pipCount;

    private PriceRange(int pipCount) {
        this.pipCount = pipCount;
    }

    /** The PriceRange of the given count, or null when the count is below 1. */
    public static PriceRange valueOf(int pipCount) {
        return pipCount < 1 ? null : new PriceRange(pipCount);
    }

    public int getPipCount() {
        return pipCount;
    }

    @Override
    public int compareTo(PriceRange other) {
        return Integer.compare(pipCount, other.pipCount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PriceRange && ((PriceRange) o).pipCount == pipCount;
    }

    @Override
    public int hashCode() {
        return pipCount;
    }

    @Override
    public String toString() {
        return String.valueOf(pipCount);
    }
}
