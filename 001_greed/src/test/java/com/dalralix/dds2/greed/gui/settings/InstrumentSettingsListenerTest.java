/*
 * Saves EUR/USD and USD/JPY as selected, then feeds the settings listener a result with GBP/USD
 * subscribed and USD/JPY unsubscribed. The stored selection must come back as EUR/USD and GBP/USD:
 * the subscribed instrument is added, the unsubscribed one removed, and the untouched one kept.
 */
package com.dalralix.dds2.greed.gui.settings;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class InstrumentSettingsListenerTest {

    @Test
    public void subscriptionResultsAreKeptAsTheSelectionForTheNextStart() {
        ClientSettingsStorage storage = new ClientSettingsStorageImpl();
        // The listener reaches the storage through the context, so it is registered there before
        // the call.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        storage.saveSelectedInstruments(EnumSet.of(Instrument.EURUSD, Instrument.USDJPY));

        Map<Instrument, InstrumentSubscriptionResult> results = new LinkedHashMap<>();
        results.put(Instrument.GBPUSD, InstrumentSubscriptionResult.SUBSCRIBED);
        results.put(Instrument.USDJPY, InstrumentSubscriptionResult.UNSUBSCRIBED);
        new InstrumentSettingsListener().subscriptionChanged(results, null, Collections.emptyList(), false);

        // A new storage instance reads the selection back, showing it was saved and not only held
        // in memory; the HashSet makes the comparison ignore order.
        assertEquals(EnumSet.of(Instrument.EURUSD, Instrument.GBPUSD),
                new HashSet<>(new ClientSettingsStorageImpl().restoreSelectedInstruments()));
    }
}
