// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

/** The messages printed when a strategy is being started or stopped. */
public final class StrategyMessages {
    private StrategyMessages() {
    }

    public static void startingStrategy(boolean remote, StrategyWrapper wrapper) {
        System.out.println("Starting strategy " + wrapper.getName() + (remote ? " remotely" : ""));
    }

    public static void stoppingStrategy(boolean remote, StrategyWrapper wrapper) {
        System.out.println("Stopping strategy " + wrapper.getName() + (remote ? " remotely" : ""));
    }
}
