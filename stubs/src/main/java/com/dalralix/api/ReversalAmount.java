// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public final class ReversalAmount implements Comparable<ReversalAmount> {
    private final int amount;

    private ReversalAmount(int amount) {
        this.amount = amount;
    }

    /** The ReversalAmount of the given count, or null when the count is below 1. */
    public static ReversalAmount valueOf(int amount) {
        return amount < 1 ? null : new ReversalAmount(amount);
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int compareTo(ReversalAmount other) {
        return Integer.compare(amount, other.amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReversalAmount && ((ReversalAmount) o).amount == amount;
    }

    @Override
    public int hashCode() {
        return amount;
    }

    @Override
    public String toString() {
        return String.valueOf(amount);
    }
}
