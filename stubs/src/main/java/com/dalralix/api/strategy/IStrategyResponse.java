// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.strategy;

/** The outcome of a request to start, stop or list strategies: a result, or an error text. */
public interface IStrategyResponse<T> {
}
