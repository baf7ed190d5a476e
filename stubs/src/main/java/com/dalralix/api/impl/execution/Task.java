// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.execution;

import java.util.concurrent.Callable;

/** Work handed to a running strategy, run on the strategy's own thread. */
public interface Task<T> extends Callable<T> {
}
