// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public final class TickBarSize implements Comparable<TickBarSize> {
    private final int size;

    private TickBarSize(int size) {
        this.size = size;
    }

    /** The TickBarSize of the given count, or null when the count is below 2. */
    public static TickBarSize valueOf(int size) {
        return size < 2 ? null : new TickBarSize(size);
    }

    public int getSize() {
        return size;
    }

    @Override
    public int compareTo(TickBarSize other) {
        return Integer.compare(size, other.size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TickBarSize && ((TickBarSize) o).size == size;
    }

    @Override
    public int hashCode() {
        return size;
    }

    @Override
    public String toString() {
        return String.valueOf(size);
    }
}
