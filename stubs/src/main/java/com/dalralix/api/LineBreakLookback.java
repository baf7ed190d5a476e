// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public final class LineBreakLookback implements Comparable<LineBreakLookback> {
    private final int numOfLines;

    private LineBreakLookback(int numOfLines) {
        this.numOfLines = numOfLines;
    }

    /** The LineBreakLookback of the given count, or null when the count is below 2. */
    public static LineBreakLookback valueOf(int numOfLines) {
        return numOfLines < 2 ? null : new LineBreakLookback(numOfLines);
    }

    public int getNumOfLines() {
        return numOfLines;
    }

    @Override
    public int compareTo(LineBreakLookback other) {
        return Integer.compare(numOfLines, other.numOfLines);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineBreakLookback && ((LineBreakLookback) o).numOfLines == numOfLines;
    }

    @Override
    public int hashCode() {
        return numOfLines;
    }

    @Override
    public String toString() {
        return String.valueOf(numOfLines);
    }
}
