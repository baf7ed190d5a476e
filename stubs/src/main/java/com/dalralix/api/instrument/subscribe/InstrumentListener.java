// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Told by the {@link IInstrumentManager} about subscription changes. A listener overrides the variants it needs; the
 * manager calls all of them.
 */
public interface InstrumentListener {
    default void init(Set<Instrument> subscribedInstruments) {
    }

    default void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap,
            IInstrumentManager instrumentManager, boolean lock) {
    }

    default void subscriptionChanged(
            Map<Instrument, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> resultMap,
            IInstrumentManager instrumentManager, Collection<CurrencyMarket> lastTicks, boolean waitForTicks) {
    }
}
