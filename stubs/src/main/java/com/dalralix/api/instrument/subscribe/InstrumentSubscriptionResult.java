// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument.subscribe;

/** Outcome of a subscription request for one instrument, as handed to an {@link InstrumentListener}. */
public enum InstrumentSubscriptionResult {
    SUBSCRIBED, UNSUBSCRIBED
}
