/*
 * Takes a position through the positions table against a live session. The test opens a buy of
 * 100000 EUR/USD by publishing an order entry action and waits until the orders provider holds the
 * group tagged with LABEL. It then shows that group in a table model, sets a stop loss through the
 * model and closes the position through the table. The class setup creates each context entry only
 * when it is missing, then blocks until the client is online and a EUR/USD bid is quoted. waitFor
 * is the polling used throughout, and held is how the test finds its own group among all groups
 * the provider has.
 */
package com.dalralix.dds2.greed.gui.component.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.connection.GreedClientListener;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeRequestMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class PositionsTableTest {

    /**
     * Stored as the group's external system id, so held can pick this test's position out of every
     * group the provider lists.
     */
    private static final String LABEL = "positionsTableTest";

    /** A signed-in session of the stand-in server with EUR/USD quoted. */
    @BeforeClass
    public static void session() throws Exception {
        // Each context entry is created only if it is absent, so a session already set up in the
        // same JVM is reused rather than replaced.
        if (GreedContext.get(GreedContext.SETTINGS_STORAGE) == null) {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        }
        if (GreedContext.get(GreedContext.MARKET_VIEW) == null) {
            GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
            GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        }
        if (GreedContext.get(GreedContext.TRANSPORT_CLIENT) == null) {
            CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "orders");
            CommonContext.setConfig(CommonContext.TICKET, "ticket");
            GreedTransportClient.getInstance(GreedClientListener.getInstance());
        }
        // The subscription is sent only after the client reports that it is online. The second
        // wait lasts until a first EUR/USD bid reaches the market view.
        waitFor(() -> GreedContext.getGreedTransportClient(PositionsTableTest.class).isOnline());
        InstrumentSubscribeRequestMessage subscribe = new InstrumentSubscribeRequestMessage();
        subscribe.setSubscribe(true);
        subscribe.setInstruments(Collections.singleton("EUR/USD"));
        GreedContext.getGreedTransportClient(PositionsTableTest.class).controlRequest(subscribe);
        waitFor(() -> GreedContext.getMarketView().getBestOffer("EUR/USD", OfferSide.BID) != null);
    }

    /**
     * Calls the condition every 20 ms until it returns true. The assertion fails the test once 20
     * seconds have passed, and an exception thrown by the condition propagates to the caller.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Returns the group whose external system id equals LABEL, or null when the provider has none;
     * the test reads null as the position being closed.
     */
    private static OrderGroupMessage held() {
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            if (LABEL.equals(group.getExternalSysId())) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void positionShowsItsProfitTakesAStopLossAndClosesWhenConfirmed() throws Exception {
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument("EUR/USD");
        group.setExternalSysId(LABEL);
        OrderMessageExt opening = new OrderMessageExt();
        opening.setInstrument("EUR/USD");
        opening.setDirection(OrderDirection.OPEN);
        opening.setSide(OrderSide.BUY);
        opening.setAmount(BigDecimal.valueOf(100000));
        group.getOrders().add(opening);
        // Publishing waits up to 10 seconds for the action to be handled. The position is still
        // polled for afterwards, because publishing alone does not show that the group has reached
        // the provider.
        GreedContext.publishEventCompletelySync(new OrderEntryAction(this, group, false), 10_000L);
        waitFor(() -> held() != null);

        // One-element arrays let the lambdas below fill or change values that must be effectively
        // final. answer is what the overridden confirm returns, so the test decides whether a
        // close is accepted without any dialog.
        final boolean[] answer = {false};
        final PositionsTableModel model = new PositionsTableModel();
        final PositionsTable[] table = new PositionsTable[1];
        // The table is built on the event thread, and confirm is overridden so that no real prompt
        // blocks the test.
        EventQueue.invokeAndWait(() -> table[0] = new PositionsTable(model) {
            @Override
            protected boolean confirm(String message) {
                return answer[0];
            }
        });
        EventQueue.invokeAndWait(() -> model.setOrderGroups(Collections.singleton(held())));
        assertEquals(1, model.getRowCount());
        assertNotNull(model.getValueAt(0, PositionsTableModel.COLUMN_PL_PIPS));
        assertEquals(OrderSide.BUY, model.getValueAt(0, PositionsTableModel.COLUMN_SIDE));

        // The stop loss is set 0.0050 below the opening order's client price, for example 1.1000
        // for an entry at 1.1050, which places it below a buy's entry.
        BigDecimal stopLoss = ProtocolUtils.getOpeningOrder(held()).getPriceClient().subtract(new BigDecimal("0.0050"));
        EventQueue.invokeAndWait(() -> model.setValueAt(stopLoss, 0, PositionsTableModel.COLUMN_STOP_LOSS));
        waitFor(() -> ProtocolUtils.getStopLossOrder(held()) != null);
        // compareTo is used instead of equals so that values of different scale, such as 1.1000
        // and 1.10, still match.
        assertEquals(0, stopLoss.compareTo(ProtocolUtils.getStopLossOrder(held()).getPriceStop()));

        // With answer false, the close is declined. The half-second sleep gives any request time
        // to take effect before the test checks that the position is still held.
        EventQueue.invokeAndWait(() -> table[0].closePosition(0));
        Thread.sleep(500);
        assertNotNull("a declined close leaves the position open", held());
        // Now confirm returns true, and the group disappearing from the provider shows that the
        // close went through.
        answer[0] = true;
        EventQueue.invokeAndWait(() -> table[0].closePosition(0));
        waitFor(() -> held() == null);
    }
}
