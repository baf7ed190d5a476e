/*
 * Starts the orders-mirror plugin in OCO mode without stop loss or take profit. It sets the first
 * price a cent under the current ask and submits an amount of 0.007. It then waits for the two
 * orders commented mirrorTest and splits them into the buy limit and the sell limit. Finally it
 * checks the buy's price and amount, that the sell lies above the bid, and that both orders are
 * OCO.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class OrdersMirrorPluginTest {

    @Test
    public void placesAMirroredPairThatCancelsTheOther() throws Exception {
        OrdersMirrorPluginMediator mediator = PluginTestHost.start(OrdersMirrorPlugin.class, "isOCO", true,
                "addStopLoss", false, "addTakeProfit", false, "comments", "mirrorTest");
        PluginTestHost.waitFor(() -> mediator.getFirstOrderPriceSpinner().getLastValidValue() != null);
        ITick tick = mediator.getContext().getHistory().getLastTick(Instrument.EURUSD);
        // Same rounding as a worked case: an ask of 1.08567 floors to 1.085 and gives 1.075, at
        // least 0.01 under the ask.
        BigDecimal first = BigDecimal.valueOf(Math.floor(tick.getAsk() * 1000) / 1000 - 0.01);
        SwingUtilities.invokeAndWait(() -> mediator.getFirstOrderPriceSpinner().setValue(first));
        SwingUtilities.invokeAndWait(() -> {
            PluginTestHost.typeAmount(mediator.getFirstOrderAmountPanel(), "0.007");
            mediator.getSubmitButton().getComponent().doClick();
        });

        List<IOrder> pair = new ArrayList<>();
        PluginTestHost.waitFor(() -> {
            pair.clear();
            for (IOrder order : mediator.getContext().getEngine().getOrders()) {
                if ("mirrorTest".equals(order.getComment())) {
                    pair.add(order);
                }
            }
            // Requiring the OCO flag keeps the poll going until the link is visible, not just
            // until both orders exist.
            return pair.size() == 2 && pair.get(1).isOCO();
        });
        // The engine's order of the two is not assumed: whichever is the BUYLIMIT is taken as the
        // buy, the other as the sell.
        IOrder buy = pair.get(0).getOrderCommand() == OrderCommand.BUYLIMIT ? pair.get(0) : pair.get(1);
        IOrder sell = buy == pair.get(0) ? pair.get(1) : pair.get(0);
        assertEquals(OrderCommand.BUYLIMIT, buy.getOrderCommand());
        assertEquals(OrderCommand.SELLLIMIT, sell.getOrderCommand());
        assertEquals(first.doubleValue(), buy.getOpenPrice(), 1e-9);
        assertEquals(0.007, buy.getAmount(), 1e-9);
        // as far above the bid as the first price is below the ask, when the price was set
        assertTrue(sell.getOpenPrice() > tick.getBid() + 0.009);
        assertTrue(buy.isOCO() && sell.isOCO());
    }
}
