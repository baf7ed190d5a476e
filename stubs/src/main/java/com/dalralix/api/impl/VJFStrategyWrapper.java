// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

/** A strategy made in the visual editor; it is never compiled from Java source. */
public class VJFStrategyWrapper extends StrategyWrapper {
}
