/*
 * Starts the order-grid plugin with a martingale ratio of 2 and a 10-pip step, stop and 20-pip
 * target. It sets a first price one cent under the current ask, raises the order count to 3 in the
 * spinner only, types an amount and submits. It then collects the orders carrying the comment
 * gridTest and checks each level's command, price, amount and stops. Last, it checks that the
 * count of 3 reached the plugin's active preset as well as the spinner.
 */
package com.dalralix.dds2.greed.gui.plugins.ordergrid;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class OrderGridPluginTest {

    @Test
    public void placesLimitOrdersStepByStepWithGrowingAmountsAndTheirStops() throws Exception {
        OrderGridPluginMediator mediator = PluginTestHost.start(OrderGridPlugin.class, "numberOfOrders", 1,
                "martingaleRatio", BigDecimal.valueOf(2), "priceStepPips", BigDecimal.TEN, "stopLossPips", BigDecimal.TEN,
                "takeProfitPips", BigDecimal.valueOf(20), "comments", "gridTest");
        // the first price starts at the current price, fetched after the tab is built
        PluginTestHost.waitFor(() -> mediator.getFirstOrderPriceSpinner().getLastValidValue() != null);
        double ask = mediator.getContext().getHistory().getLastTick(Instrument.EURUSD).getAsk();
        // Rounds the ask down to three decimals and goes 0.01 lower, e.g. an ask of 1.08567 gives
        // 1.085 - 0.01 = 1.075, so all three buy limits sit well under the market.
        BigDecimal first = BigDecimal.valueOf(Math.floor(ask * 1000) / 1000 - 0.01);
        SwingUtilities.invokeAndWait(() -> {
            mediator.getFirstOrderPriceSpinner().setValue(first);
            // typed without Save: the submit stores it into the preset and sends it
            mediator.getNumberOfOrdersSpinner().setValue(3);
            PluginTestHost.typeAmount(mediator.getFirstOrderAmountPanel(), "0.002");
            mediator.getSubmitButton().getComponent().doClick();
        });

        List<IOrder> grid = new ArrayList<>();
        // The list is rebuilt on each poll so it holds only the gridTest orders present now; the
        // wait ends when all three exist.
        PluginTestHost.waitFor(() -> {
            grid.clear();
            for (IOrder order : mediator.getContext().getEngine().getOrders()) {
                if ("gridTest".equals(order.getComment())) {
                    grid.add(order);
                }
            }
            return grid.size() == 3;
        });
        // Amounts double per level with ratio 2, so sorting by amount puts the orders in grid
        // order, level 0 first.
        grid.sort(Comparator.comparingDouble(IOrder::getAmount));
        for (int i = 0; i < 3; i++) {
            IOrder order = grid.get(i);
            // One EUR/USD pip is 0.0001, so the 10-pip step is 0.001. Level i sits i*0.001 under
            // the first price, with its stop 0.001 lower and its 20-pip target 0.002 higher. Its
            // amount is 0.002 * 2^i, e.g. level 2 is 0.008 at first - 0.002.
            double price = first.doubleValue() - i * 0.001;
            assertEquals(OrderCommand.BUYLIMIT, order.getOrderCommand());
            assertEquals(0.002 * (1 << i), order.getAmount(), 1e-9);
            assertEquals(price, order.getOpenPrice(), 1e-9);
            assertEquals(price - 0.001, order.getStopLossPrice(), 1e-9);
            assertEquals(price + 0.002, order.getTakeProfitPrice(), 1e-9);
        }
        // Finds the tree node whose bean holds this very plugin instance, compared by identity, to
        // read the preset it is running with.
        PluginBean bean = GreedContext.getWorkspaceJTree().getWorkspaceRoot().getPluginsNode().getPluginTreeNodes().stream()
                .map(PluginTreeNode::getBean).filter(b -> b.getJFRunnable() == mediator.getPlugin()).findFirst().get();
        // The plugin was started with numberOfOrders 1, so reading 3 here shows the submit wrote
        // the spinner value into the preset.
        assertEquals(3, (int) bean.getActivePreset().getParameters().stream()
                .filter(p -> p.getId().equals("numberOfOrders")).findFirst().get().getValue());
        assertEquals(3, mediator.getNumberOfOrdersSpinner().getIntValue());
    }
}
