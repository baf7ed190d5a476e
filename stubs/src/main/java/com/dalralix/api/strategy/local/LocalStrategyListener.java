// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.strategy.local;

/** Told when a strategy of this platform starts or stops, whoever started it. */
public interface LocalStrategyListener {
    void onStrategyRun(ILocalStrategyDescriptor descriptor);
    void onStrategyStop(ILocalStrategyDescriptor descriptor);
}
