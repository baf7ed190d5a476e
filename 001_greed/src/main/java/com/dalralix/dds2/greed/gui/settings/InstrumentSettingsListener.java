/*
 * Keeps the persisted set of selected instruments in step with subscription changes. Each change
 * notification reloads the stored selection, adds instruments whose result counts as subscribed,
 * removes the others, and saves the merged set back through the client settings storage from the
 * shared context.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentSettingsListener implements InstrumentListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentSettingsListener.class);

    /**
     * Does nothing, so the initial subscribed set is not written to storage.
     */
    @Override
    public void init(Set<Instrument> subscribedInstruments) {
    }

    @Override
    public synchronized void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager instrumentManager, Collection<CurrencyMarket> lastTicks, boolean waitForTicks) {
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        if (clientSettingsStorage == null) {
            LOGGER.warn("ClientSettingsStorage is not initialized. Update instruments settings skipped.");
            return;
        }
        // Copying into a HashSet leaves the restored collection untouched and collapses
        // duplicates. Instruments absent from resultMap keep their stored state, so a map holding
        // only one instrument marked unsubscribed removes just that one.
        Set<Instrument> subscribedInstruments = new HashSet<Instrument>(clientSettingsStorage.restoreSelectedInstruments());
        for (Map.Entry<Instrument, InstrumentSubscriptionResult> entry : resultMap.entrySet()) {
            if (InstrumentUtils.isSubscribed(entry.getValue())) {
                subscribedInstruments.add(entry.getKey());
            } else {
                subscribedInstruments.remove(entry.getKey());
            }
        }
        clientSettingsStorage.saveSelectedInstruments(subscribedInstruments);
    }
}
