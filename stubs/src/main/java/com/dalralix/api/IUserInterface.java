// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** What a strategy may show in the platform's window; this platform gives strategies no panels of their own. */
public interface IUserInterface {
}
