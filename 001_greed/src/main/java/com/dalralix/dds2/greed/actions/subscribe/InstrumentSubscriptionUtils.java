/*
 * Static entry points for instrument subscriptions. The instrument manager is looked up again on
 * every call through GreedContext's "feedDataProvider" and "transportClient" entries. Each method
 * that needs the manager logs a warning and does nothing, or returns an empty result, when the
 * manager cannot be found. Every subscribe overload goes through the four-argument subscribe,
 * which builds an InstrumentSubscribeActionEvent. unsubscribe first marks the instruments in the
 * shared UnsubscribedInstrumentsManager and then publishes an InstrumentUnsubscribeActionEvent.
 * isScheduledToUnsubscribe reports those marks until the next subscription change or until each
 * mark's one-second timer drops it. The query helpers filter the manager's or market view's
 * instruments through InstrumentAvailabilityManager.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.ICurrency;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.InstrumentAvailabilityManager;
import com.dalralix.dds2.greed.gui.component.moverview.MarketOverviewFrame;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.InstrumentSettingsListener;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.util.CurrencyConverter;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.util.AWTThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentSubscriptionUtils {
    /**
     * Instrument Subscription Utils logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentSubscriptionUtils.class);

    /**
     * Unsubscribed Instruments Manager
     */
    private static final UnsubscribedInstrumentsManager UNSUBSCRIBED_INSTRUMENTS_MANAGER = new UnsubscribedInstrumentsManager();

    /**
     * Instrument Settings Listener
     */
    private static final InstrumentSettingsListener INSTRUMENT_SETTINGS_LISTENER = new InstrumentSettingsListener();

    /**
     * Registers subscription listeners and restores the last selected instrument
     */
    public static void initInstrumentManager() {
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            // Removing before adding stops repeated initialisation from registering the same
            // listener twice, should the manager keep duplicates.
            instrumentManager.removeInstrumentListener(UNSUBSCRIBED_INSTRUMENTS_MANAGER);
            instrumentManager.addInstrumentListener(UNSUBSCRIBED_INSTRUMENTS_MANAGER);

            instrumentManager.removeInstrumentListener(INSTRUMENT_SETTINGS_LISTENER);
            instrumentManager.addInstrumentListener(INSTRUMENT_SETTINGS_LISTENER);

            // add Dock as a subscription listener
            MarketOverviewFrame marketOverviewFrame = (MarketOverviewFrame) GreedContext.get("Dock");
            instrumentManager.addInstrumentListener(marketOverviewFrame);

            // add Market View as a subscription listener
            MarketView marketView = (MarketView)GreedContext.get("marketView");
            instrumentManager.removeInstrumentListener(marketView);
            instrumentManager.addInstrumentListener(marketView);

            // restore last selected instrument
            final IInstrumentEventManager eventManager = GreedContext.getInstrumentEventManager();
            final ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");

            // Both are needed to restore the selection; otherwise this method falls through to the
            // full-depth subscription instead.
            if (eventManager != null && clientSettingsStorage != null) {
                final String instrumentAsString = clientSettingsStorage.restoreLastSelectedInstrument();
                // The saved string is turned back into an Instrument and the selection is fired
                // through AWTThreadExecutor rather than on the calling thread.
                final Instrument instrument = Instrument.fromString(instrumentAsString);

                new AWTThreadExecutor() {
                    @Override
                    protected void invoke() {
                        eventManager.fireInstrumentSelected(instrument);
                    }
                }.execute(true);
            } else {
                LOGGER.warn("InstrumentEventManager and (or) ClientSettingsStorage are not available. Resotre last selected instrument skipped.");

                // On this branch the full-depth subscription is started right away. On the restore
                // branch above, this method does not start it.
                subscribeToFullDepth();
            }
        } else {
            LOGGER.warn("Instrument manager is not available. Initialization skipped.");
        }
    }


    /**
     * Subscribes to the instruments restored from the client settings
     */
    public static void subscribeOnRestoredInstruments() {
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            final ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");

            // Unlike initInstrumentManager, the settings storage is used here without a null
            // check.
            List<Instrument> restoredInstruments = clientSettingsStorage.restoreSelectedInstruments();
            String lastSelectedInstrumentAsString = clientSettingsStorage.restoreLastSelectedInstrument();
            Instrument lastSelectedInstrument = Instrument.fromString(lastSelectedInstrumentAsString);

            // A set merges the restored list with the last selected instrument, so overlaps count
            // once. For example, restored [EURUSD, GBPUSD] with last EURUSD gives {EURUSD,
            // GBPUSD}.
            Set<Instrument> instrumentsToSubscribe = new HashSet<Instrument>();
            instrumentsToSubscribe.addAll(restoredInstruments);
            instrumentsToSubscribe.add(lastSelectedInstrument);

            // lock is false on this path, so the subscription is published as an event rather than
            // run on this thread.
            subscribe(instrumentsToSubscribe);

            subscribeToFullDepth();
        } else {
            LOGGER.warn("Instrument manager is not available. Initialization skipped.");
        }
    }

    /**
     * Get Instruments Manager
     *
     * @return Instruments Manager
     */
    public static IInstrumentManager getInstrumentManager() {
        // Stays null unless the feed data provider, the greed transport client and its inner
        // transport client are all present; any missing link gives null.
        IInstrumentManager instrumentManager = null;

        FeedDataProvider feedDataProvider = (FeedDataProvider) GreedContext.get("feedDataProvider");
        if (feedDataProvider != null) {
            GreedTransportClient greedTransportClient = (GreedTransportClient) GreedContext.get("transportClient");
            if (greedTransportClient != null) {
                TransportClient transportClient = greedTransportClient.getTransportClient();

                if (transportClient != null) {
                    instrumentManager = feedDataProvider.getInstrumentManager(transportClient);
                }
            }
        }

        return instrumentManager;
    }

    /**
     * Add instrument listener
     *
     * @param l instrument listener
     */
    public static void addInstrumentListener(InstrumentListener l) {
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            instrumentManager.addInstrumentListener(l);
        } else {
            LOGGER.warn("InstrumentManager is not available. Add Instrument Listerner skipped: {}", l);
        }
    }

    /**
     * Remove instrument listener
     *
     * @param l instrument listener
     */
    public static void removeInstrumentListener(InstrumentListener l) {
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            instrumentManager.removeInstrumentListener(l);
        } else {
            LOGGER.warn("InstrumentManager is not available. Remove Instrument Listerner skipped: {}", l);
        }
    }

    /**
     * Get subscribed instruments
     *
     * @return subscribed instruments
     */
    public static Set<Instrument> getSubscribedInstruments() {
        // Defaults to an immutable empty set, so size and contains calls from the helpers below
        // work without a null check when the manager is missing.
        Set<Instrument> subscribedInstruments = Collections.emptySet();

        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            subscribedInstruments = instrumentManager.getSubscribedInstruments();
        } else {
            LOGGER.warn("InstrumentManager is not available. Unable to get subscribed instruments");
        }

        return subscribedInstruments;
    }

    /**
     * Returns number of instruments subscribed
     */
    public static int countSubscribedInstruments() {
        return getSubscribedInstruments().size();
    }

    /**
     * Perform a subscription to given instrument
     *
     * @param instrumentToSubscribe instrument to subscribe
     */
    public static void subscribe(Instrument instrumentToSubscribe) {
        // Collections.singleton is immutable; the action event copies it before it filters.
        subscribe(Collections.singleton(instrumentToSubscribe), null, false, false);
    }

    /**
     * Perform a subscription to given instrument and select it
     *
     * @param instrumentToSubscribe instrument to subscribe
     */
    public static void subscribeAndSelect(Instrument instrumentToSubscribe) {
        // Passing the same instrument as the selection makes it selected either at once, if
        // already subscribed, or on the next subscription change.
        subscribe(Collections.singleton(instrumentToSubscribe), instrumentToSubscribe, false, false);
    }

    /**
     * Perform a subscription to given instrument
     *
     * @param instrumentsToSubscribe instruments to subscribe
     */
    public static void subscribe(Set<Instrument> instrumentsToSubscribe) {
        subscribe(instrumentsToSubscribe, null, false, false);
    }

    /**
     * Perform a subscription to given instrument
     *
     * @param instrumentsToSubscribe instruments to subscribe
     * @param lock is subscription lock
     */
    public static void subscribe(Set<Instrument> instrumentsToSubscribe, boolean lock) {
        subscribe(instrumentsToSubscribe, null, lock, false);
    }
    
    /**
    * Perform a subscription to given instrument
    *
    * @param instrumentsToSubscribe instruments to subscribe
    * @param lock is subscription lock
    */
   public static void subscribe(Set<Instrument> instrumentsToSubscribe, boolean lock, boolean toStrategy) {
       subscribe(instrumentsToSubscribe, null, lock, toStrategy);
   }

    /**
     * Perform a subscription to given instrument
     *
     * @param instrumentsToSubscribe instruments to subscribe
     * @param selectedInstrument instrument to select
     */
    public static void subscribe(Set<Instrument> instrumentsToSubscribe, Instrument selectedInstrument) {
        subscribe(instrumentsToSubscribe, selectedInstrument, false, false);
    }

    /**
     * Perform a subscription to given instrument
     *
     * @param instrumentsToSubscribe instruments to subscribe
     * @param selectedInstrument instrument to select
     * @param lock is subscription lock
     */
    public static void subscribe(Set<Instrument> instrumentsToSubscribe, Instrument selectedInstrument, boolean lock, boolean toStrategy) {
        // GreedContext's instance is the event source. The event captures the caller's set and
        // replaces it with its own copy when it runs.
        InstrumentSubscribeActionEvent subscribeActionEvent = new InstrumentSubscribeActionEvent(GreedContext.getInstance(), instrumentsToSubscribe, selectedInstrument, lock, toStrategy);

        // A locked subscription runs synchronously on the caller's thread. Any other subscription
        // is handed to GreedContext.publishEvent.
        if (lock) {
            subscribeActionEvent.doAction();
        } else {
            GreedContext.publishEvent(subscribeActionEvent, true);
        }
    }

    /**
     * Subscribe to full depth
     */
    public static void subscribeToFullDepth() {
        // Builds a fresh full-depth event on every call and publishes it in the same way as
        // unlocked subscriptions.
        FullDepthInstrumentSubscribeActionEvent fullDepthInstrumentSubscribeActionEvent = new FullDepthInstrumentSubscribeActionEvent(GreedContext.getInstance());
        GreedContext.publishEvent(fullDepthInstrumentSubscribeActionEvent, true);
    }

    /**
     * Unsubscribe from given instruments
     *
     * @param instruments instruments to unsubscribe
     */
    public static void unsubscribe(Set<Instrument> instruments) {
        // Marks are added before the event is published, so isScheduledToUnsubscribe is already
        // true when the unsubscribe runs. The same set object is shared with the event.
        UNSUBSCRIBED_INSTRUMENTS_MANAGER.addScheduledToUnsubscribe(instruments);
        
        InstrumentUnsubscribeActionEvent unsubscribeActionEvent = new InstrumentUnsubscribeActionEvent(GreedContext.getInstance(), instruments);

        // Uses the single-argument publishEvent, unlike the subscribe paths.
        GreedContext.publishEvent(unsubscribeActionEvent);
    }

    /**
     * Is given instrument subscribed.
     *
     * @param instrument instrument to check
     *
     * @return true if instrument is subscribed, otherwise - false
     */
    public static boolean isInstrumentSubscribed(Instrument instrument) {
        return getSubscribedInstruments().contains(instrument);
    }

    /**
     * Get active Instruments
     *
     * @return active instruments
     */
    public static Instrument[] getActiveInstruments() {
        List<Instrument> instruments = new ArrayList<Instrument>();

        // With no market view in the context the result is an empty array; otherwise only allowed
        // instruments are kept, in the view's order.
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        if (marketView != null) {
            for(Instrument instr : marketView.getActiveInstruments()) {
                if (InstrumentAvailabilityManager.getInstance().isAllowed(instr)) {
                    instruments.add(instr);
                }
            }
        }

        return instruments.toArray(new Instrument[instruments.size()]);
    }

    public static Instrument[] getAvailableInstruments() {
        List<Instrument> instruments = new ArrayList<Instrument>();
        // Returns an empty array when the manager is missing.
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            for(Instrument instr : instrumentManager.getAvailableInstruments()) {
                if (InstrumentAvailabilityManager.getInstance().isAllowed(instr)) {
                    instruments.add(instr);
                }
            }
        }
        return instruments.toArray(new Instrument[instruments.size()]);
    }

    public static IFinancialInstrument[] getAvailableFinancialInstruments() {
        List<IFinancialInstrument> instruments = new ArrayList<IFinancialInstrument>();
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            for(Instrument instr : instrumentManager.getAvailableInstruments()) {
                if (InstrumentAvailabilityManager.getInstance().isAllowed(instr)) {
                    // Allowed instruments with no financial-instrument mapping are dropped, so
                    // this array can be shorter than getAvailableInstruments.
                    IFinancialInstrument financialInstrument = AvailableInstrumentProvider.INSTANCE.getFinancialInstrument(instr);
                    if (financialInstrument != null) {
                        instruments.add(financialInstrument);
                    }
                }
            }
        }
        return instruments.toArray(new IFinancialInstrument[instruments.size()]);
    }
    /**
     * Return instruments what are not subscribed
     *
     * @return available instruments that are not subscribed
     */
    public static Set<Instrument> getUnsubscribedInstruments() {
        Set<Instrument> unsubscribedInstruments = new HashSet<Instrument>();

        for (Instrument instrument : getAvailableInstruments()) {
            // isInstrumentSubscribed looks up the manager and its subscribed set again for every
            // instrument. If the manager is missing, every available instrument is reported, but
            // that list is then empty too.
            if ((instrument != null) && !isInstrumentSubscribed(instrument)) {
                unsubscribedInstruments.add(instrument);
            }
        }

        return unsubscribedInstruments;
    }

    /**
     * Add required instruments for subscribe for strategy
     * @param instruments
     * @return instruments and their dependencies
     */
    public static Set<Instrument> addRequiredInstrumentsForStrategy(Set<Instrument> instruments) {
        // getRequiredInstrumentsForStrategy returns a fresh HashSet, so adding the originals here
        // leaves the caller's set unchanged. The result is the originals plus their dependencies.
        Set<Instrument> result = getRequiredInstrumentsForStrategy(instruments);
        result.addAll(instruments);
        
        return result;
    }
    
    /**
     * Get required instruments for subscribe for strategy
     * @param instruments
     * @return required instruments
     */
    public static Set<Instrument> getRequiredInstrumentsForStrategy(Set<Instrument> instruments) {
        Set<Instrument> result = new HashSet<>();
        
        if (!ObjectUtils.isNullOrEmpty(instruments)) {
            // USD is taken as the secondary currency of EURUSD. A null or empty input yields an
            // empty set.
            ICurrency usdCurrency = Instrument.EURUSD.getSecondaryJFCurrency();
            for (Instrument instrument : instruments) {
                // Null entries and EURUSD itself are skipped. Every other instrument adds the
                // conversion dependencies from its secondary currency to USD, and null or empty
                // dependency sets add nothing.
                if (instrument != null && !ObjectUtils.isEqual(instrument, Instrument.EURUSD)) {
                    Set<Instrument> requiredInstruments = CurrencyConverter.getConversionDeps(instrument.getSecondaryJFCurrency(), usdCurrency);
                    if (!ObjectUtils.isNullOrEmpty(requiredInstruments)) {
                        result.addAll(requiredInstruments);
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Clear instrument manager
     */
    public static void clearInstrumentManager() {
        IInstrumentManager instrumentManager = getInstrumentManager();
        if (instrumentManager != null) {
            instrumentManager.clear();
        } else {
            LOGGER.warn("InstrumentManager is not available. Clear InstrumentManager skipped.");
        }
    }

    /**
     * True from the moment unsubscribe marks the instrument until a subscription change mentions
     * it or its one-second timer clears the mark.
     */
    public static boolean isScheduledToUnsubscribe(Instrument instrument) {
        return UNSUBSCRIBED_INSTRUMENTS_MANAGER.isScheduledToUnsubscribe(instrument);
    }
}
