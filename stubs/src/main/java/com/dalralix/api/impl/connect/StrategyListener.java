// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

/** Told how the start of a strategy or plugin ends, and when it stops. */
public interface StrategyListener {
    void strategyStarted(long processId);
    void strategyStopped(long processId);
    void strategyStartingFailed();
}
