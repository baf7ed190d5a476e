// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** What the platform runs for the user: a strategy or a plugin. */
public interface IJFRunnable {
}
