package com.dalralix.dds2.greed.model;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last market state (depth, best offers) and the tradability state of each instrument, kept
 * from the server's pushes; read by the order entry widgets and dialogs by instrument name.
 */
public class MarketView implements InstrumentListener {

    private final Map<String, CurrencyMarketWrapper> marketStates = new ConcurrentHashMap<>();
    private final Map<String, InstrumentStatusUpdateMessage> instrumentStates = new ConcurrentHashMap<>();
    private final Set<Instrument> activeInstruments = ConcurrentHashMap.newKeySet();

    /** Keeps a market state pushed by the server and returns it as the listeners receive it. */
    public CurrencyMarketWrapper onMarketState(CurrencyMarket market) {
        CurrencyMarketWrapper wrapper = new CurrencyMarketWrapper(market);
        marketStates.put(wrapper.getInstrument(), wrapper);
        return wrapper;
    }

    /** Keeps the tradability state pushed by the server for its instrument. */
    public void onInstrumentState(InstrumentStatusUpdateMessage message) {
        instrumentStates.put(message.getInstrument(), message);
    }

    /** The last market state of the instrument, or null before the first one. */
    public CurrencyMarketWrapper getLastMarketState(String instrument) {
        return instrument == null ? null : marketStates.get(instrument);
    }

    /** The best offer of a side of the instrument's last market state, or null. */
    public CurrencyOffer getBestOffer(String instrument, OfferSide side) {
        CurrencyMarketWrapper state = getLastMarketState(instrument);
        return state == null ? null : state.getBestOffer(side);
    }

    /** The last tradability state of the instrument, or null while none has come. */
    public InstrumentStatusUpdateMessage getInstrumentState(String instrument) {
        return instrument == null ? null : instrumentStates.get(instrument);
    }

    /** A copy: instrument name to its last market state. */
    public Map<String, CurrencyMarketWrapper> getCurrencyMarketSnapshot() {
        return new HashMap<>(marketStates);
    }

    /** The instruments subscribed now. */
    public Set<Instrument> getActiveInstruments() {
        return Collections.unmodifiableSet(new HashSet<>(activeInstruments));
    }

    @Override
    public void init(Set<Instrument> subscribedInstruments) {
        activeInstruments.clear();
        activeInstruments.addAll(subscribedInstruments);
    }

    @Override
    public void subscriptionChanged(Map<Instrument, com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult> resultMap,
            IInstrumentManager instrumentManager, boolean lock) {
        for (Map.Entry<Instrument, com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult> entry : resultMap.entrySet()) {
            setActive(entry.getKey(), entry.getValue() == com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult.SUBSCRIBED);
        }
    }

    @Override
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager instrumentManager,
            Collection<CurrencyMarket> lastTicks, boolean waitForTicks) {
        for (Map.Entry<Instrument, InstrumentSubscriptionResult> entry : resultMap.entrySet()) {
            setActive(entry.getKey(), entry.getValue() == InstrumentSubscriptionResult.SUBSCRIBED);
        }
        if (lastTicks != null) {
            for (CurrencyMarket market : lastTicks) {
                onMarketState(market);
            }
        }
    }

    /** An unsubscribed instrument loses its market state: it is no longer updated. */
    private void setActive(Instrument instrument, boolean subscribed) {
        if (subscribed) {
            activeInstruments.add(instrument);
        } else {
            activeInstruments.remove(instrument);
            marketStates.remove(instrument.toString());
        }
    }
}
