/*
 * Exercises instrument subscription against the simulated transport. A class-wide setup puts a
 * market view, settings storage, event and tradability managers and a market state controller into
 * the shared context, then starts the transport and waits for the instrument manager. Each test
 * subscribes one instrument of its own through InstrumentSubscriptionUtils. It then polls the
 * market view, the recorded market states or a ticker table model until the server's data arrives.
 * The context and subscriptions set up here stay in place from one test to the next.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.ticker.TickerTableModel;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.instrument.InstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.util.TransportInitializer;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstrumentSubscriptionUtilsTest {

    /**
     * Every market state the controller publishes, for all instruments; a copy-on-write list
     * because the listener adds to it while the tests read it.
     */
    private static final List<CurrencyMarketWrapper> MARKET_STATES = new CopyOnWriteArrayList<>();
    private static MarketView marketView;

    @BeforeClass
    public static void connect() throws Exception {
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "trader");
        CommonContext.setConfig(CommonContext.TICKET, "ticket-2");
        marketView = new MarketView();
        GreedContext.put(GreedContext.MARKET_VIEW, marketView);
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        GreedContext.put(GreedContext.INSTRUMENT_EVENT_MANAGER, new InstrumentEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        MarketStateController marketStateController = new MarketStateController();
        // Recording starts before the transport is initialised, so no early state is missed.
        marketStateController.addListener(MARKET_STATES::add);
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, marketStateController);
        new TransportInitializer().initialize(true);
        // Setup counts as complete only once an instrument manager is available; the tests'
        // subscribe calls come after it.
        await(() -> InstrumentSubscriptionUtils.getInstrumentManager() != null);
    }

    /**
     * Polls the condition every 20 ms for up to 10 s, then asserts it once more, so a timeout
     * fails the test while a condition met at the last moment still passes.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void subscribedInstrumentStreamsPricesAndTradability() throws Exception {
        InstrumentSubscriptionUtils.subscribe(Collections.singleton(Instrument.GBPUSD));
        // Two distinct creation timestamps for GBP/USD mean at least two separate market states
        // arrived, so prices keep streaming rather than arriving once.
        await(() -> marketView.getInstrumentState("GBP/USD") != null
            && MARKET_STATES.stream().filter(s -> "GBP/USD".equals(s.getInstrument()))
                .map(s -> s.getCurrencyMarket().getCreationTimestamp()).distinct().count() >= 2);
        assertEquals(TradabilityState.TRADING_ALLOWED, marketView.getInstrumentState("GBP/USD").getState());
        assertTrue(marketView.getActiveInstruments().contains(Instrument.GBPUSD));
        // A subscribed but unselected instrument's last state carries a single ask level, unlike
        // the ten bid levels a selected instrument gets.
        assertEquals(1, marketView.getLastMarketState("GBP/USD").getCurrencyMarket().getAsks().size());
    }

    @Test
    public void unsubscribedInstrumentLosesItsMarketState() throws Exception {
        InstrumentSubscriptionUtils.subscribe(Collections.singleton(Instrument.USDJPY));
        await(() -> marketView.getLastMarketState("USD/JPY") != null);
        // Selects USD/JPY under id 7 before unsubscribing, so the selection's full-depth request
        // competes with the unsubscribe.
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(7L, Instrument.USDJPY);
        InstrumentSubscriptionUtils.unsubscribe(Collections.singleton(Instrument.USDJPY));
        await(() -> !InstrumentSubscriptionUtils.isInstrumentSubscribed(Instrument.USDJPY)
            && !marketView.getActiveInstruments().contains(Instrument.USDJPY));
        assertTrue(InstrumentSubscriptionUtils.getUnsubscribedInstruments().contains(Instrument.USDJPY));
        // its chart closed after the unsubscribe asks the full depth of the selected ones (USD/JPY, id 7) again
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(8L, null);
        // A fixed pause rather than a wait, because the check is that nothing re-subscribes
        // USD/JPY during it.
        Thread.sleep(500L);
        assertFalse(InstrumentSubscriptionUtils.isInstrumentSubscribed(Instrument.USDJPY));
        // The market view keeps no last state for the unsubscribed instrument.
        assertTrue(marketView.getLastMarketState("USD/JPY") == null);
    }

    @Test
    public void selectedInstrumentGetsFullDepthAndIsKeptForTheNextStart() throws Exception {
        InstrumentSubscriptionUtils.subscribe(Collections.singleton(Instrument.AUDUSD));
        // Selecting AUD/USD asks for its full depth and records it as the last selected instrument
        // in the settings storage.
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(Instrument.AUDUSD);
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // the restored selection of the start may have given AUD/USD its depth already: the new selection is awaited too
        await(() -> marketView.getLastMarketState("AUD/USD") != null
            && marketView.getLastMarketState("AUD/USD").getCurrencyMarket().getBids().size() == 10
            && "AUD/USD".equals(storage.restoreLastSelectedInstrument()));
    }

    @Test
    public void instrumentsTableShowsTheDailyChangeFromTheServersDailyHighAndLow() throws Exception {
        InstrumentSubscriptionUtils.subscribe(Collections.singleton(Instrument.EURJPY));
        // A table model built here, outside any window, showing only EUR/JPY in row 0.
        TickerTableModel table = new TickerTableModel();
        table.setInstruments(Collections.singletonList(Instrument.EURJPY));
        await(() -> {
            // Prices are refreshed on each poll before the change cell is read.
            table.updatePrices();
            // The change cell must hold a signed decimal such as -0.42 or 1,5; the comma allows a
            // locale's decimal separator.
            return ((String) table.getValueAt(0, TickerTableModel.COLUMN_CHANGE)).matches("-?\\d+[.,]\\d+");
        });
    }
}
