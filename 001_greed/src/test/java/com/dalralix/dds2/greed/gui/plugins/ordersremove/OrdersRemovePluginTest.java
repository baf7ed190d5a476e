/*
 * Starts the orders-remove plugin with the AND strategy and the LIMIT type filter, with the side,
 * order, expiration and comment filters off. It then submits three pending orders that differ in
 * instrument or type. After choosing EUR/USD and amount 0.01 in the panel, it reads the count
 * label and clicks cancel. Only the EUR/USD buy limit matches and goes away, while the sell stop
 * and the GBP/USD order stay.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersremove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.IEngine;
import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class OrdersRemovePluginTest {

    @Test
    public void cancelsThePendingOrdersThatPassAllFilters() throws Exception {
        // AND of instrument EUR/USD, the amount typed and type LIMIT; the other filters are off
        OrdersRemovePluginMediator mediator = PluginTestHost.start(OrdersRemovePlugin.class,
                "strategy", OrdersRemovePlugin.STRATEGY_AND, "considerSide", false,
                "considerOrder", false, "type", OrdersRemovePlugin.TYPE_LIMIT, "considerExpiration", false,
                "considerComments", false);
        IEngine engine = mediator.getContext().getEngine();
        double bid = mediator.getContext().getHistory().getLastTick(Instrument.EURUSD).getBid();
        // Both EUR/USD orders are 0.05 under the bid so they stay pending, and they differ only in
        // command, so the LIMIT type filter decides between them.
        IOrder limit = engine.submitOrder("orLimit", Instrument.EURUSD, OrderCommand.BUYLIMIT, 0.01, bid - 0.05, 0, 0, 0, 0, null);
        engine.submitOrder("orStop", Instrument.EURUSD, OrderCommand.SELLSTOP, 0.01, bid - 0.05, 0, 0, 0, 0, null);
        engine.submitOrder("orOther", Instrument.GBPUSD, OrderCommand.BUYLIMIT, 0.01, 1, 0, 0, 0, 0, null);
        // Blocks until the buy limit is open, so it is present when the filters count the orders.
        limit.waitForUpdate(IOrder.State.OPENED);

        // A one-element array lets the lambda run on the Swing thread hand the label text back to
        // the test thread.
        String[] found = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            mediator.getInstrumentComboBox().setSelectedInstrument(Instrument.EURUSD);
            PluginTestHost.typeAmount(mediator.getAmountPanel(), "0.01");
            // choosing the filters again counts the orders that are there now
            mediator.getOrRadioButton().getComponent().doClick();
            mediator.getAndRadioButton().getComponent().doClick();
            found[0] = mediator.getOutputLabel().getComponent().getText();
            mediator.getCancelOrdersButton().getComponent().doClick();
        });
        // Read before the cancel click, so it holds the match count: 1 of the 3 submitted orders.
        assertEquals("1 order found", found[0]);
        List<String> left = new ArrayList<>();
        PluginTestHost.waitFor(() -> {
            left.clear();
            for (IOrder order : engine.getOrders()) {
                left.add(order.getLabel());
            }
            // Polls until orLimit is gone, rebuilding the label list on each pass.
            return !left.contains("orLimit");
        });
        assertTrue(left.contains("orStop") && left.contains("orOther"));
    }
}
