// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.strategy.local;

/** A strategy running in this platform. */
public interface ILocalStrategyDescriptor {
}
