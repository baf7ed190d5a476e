/*
 * Uses the session prepared by PositionsTableTest.session(). It submits a pending buy stop order
 * marked by LABEL in its external system id and waits for it in OrdersProvider. It then edits its
 * price through the orders table editor and cancels it twice. confirmCancel is overridden so the
 * first cancel is declined and the second accepted. After the second, the order must vanish from
 * the provider and from the table.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrdersPanelTest {

    /**
     * External system id that marks this test's group among any other orders.
     */
    private static final String LABEL = "ordersPanelTest";

    @BeforeClass
    public static void session() throws Exception {
        PositionsTableTest.session();
    }

    /**
     * The provider's group carrying LABEL, or null once it is gone.
     */
    private static OrderGroupMessage held() {
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            if (LABEL.equals(group.getExternalSysId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Index of the table row for the labelled order, or -1 if it is not shown.
     */
    private static int row(OrdersPanel panel) {
        for (int row = 0; row < panel.getModel().getRowCount(); row++) {
            if (LABEL.equals(panel.getModel().getOrder(row).getExternalSysId())) {
                return row;
            }
        }
        return -1;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        PositionsTableTest.waitFor(condition);
    }

    @Test
    public void pendingOrderIsEditedInTheTableAndCancelledOnlyWhenConfirmed() throws Exception {
        BigDecimal ask = GreedContext.getMarketView().getBestOffer("EUR/USD", OfferSide.ASK).getPrice();
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument("EUR/USD");
        group.setExternalSysId(LABEL);
        OrderMessageExt opening = new OrderMessageExt();
        opening.setInstrument("EUR/USD");
        opening.setDirection(OrderDirection.OPEN);
        opening.setSide(OrderSide.BUY);
        opening.setAmount(BigDecimal.valueOf(200000));
        // Placed 0.0200 below the current ask with LESS_ASK, so the test can expect it to rest as
        // a pending order.
        opening.setPriceStop(ask.subtract(new BigDecimal("0.0200")));
        opening.setStopDirection(StopDirection.LESS_ASK);
        group.getOrders().add(opening);
        // Published synchronously with a ten-second limit, then polled until the provider lists
        // it.
        GreedContext.publishEventCompletelySync(new OrderEntryAction(this, group, false), 10_000L);
        waitFor(() -> held() != null);

        final boolean[] answer = {false};
        final OrdersPanel[] panel = new OrdersPanel[1];
        // The override answers the cancel prompt from answer[0] instead of asking the user, so the
        // test can flip it between the two cancels.
        EventQueue.invokeAndWait(() -> panel[0] = new OrdersPanel() {
            @Override
            protected boolean confirmCancel(OrderMessageExt order, OrderGroupMessage orderGroup) {
                return answer[0];
            }
        });
        // Refreshes on the event thread at each poll until the order has a row.
        waitFor(() -> {
            EventQueue.invokeAndWait(() -> panel[0].refresh());
            return row(panel[0]) >= 0;
        });

        BigDecimal newPrice = ask.subtract(new BigDecimal("0.0300"));
        EventQueue.invokeAndWait(() -> {
            int row = row(panel[0]);
            // editCellAt returns true once the price editor is started, and the editor component
            // is a PriceSpinner.
            assertTrue(panel[0].getTable().editCellAt(row, OrderCommonTableModel.COLUMN_PRICE));
            PriceSpinner spinner = (PriceSpinner) panel[0].getTable().getEditorComponent();
            spinner.getEditor().setText(newPrice.toPlainString());
            // Posting the action event commits the typed price as Enter would.
            spinner.getEditor().postActionEvent();
        });
        // The new price is 0.0300 below the ask. The test waits until the provider's opening order
        // reports it.
        waitFor(() -> newPrice.compareTo(ProtocolUtils.getOpeningOrder(held()).getPriceStop()) == 0);

        EventQueue.invokeAndWait(() -> {
            panel[0].refresh();
            // Refreshed first because the row may have moved since the edit.
            panel[0].cancelOrder(row(panel[0]));
        });
        // A fixed pause gives a cancel time to take effect, so the check that the order remains
        // means something.
        Thread.sleep(500);
        assertNotNull("a declined cancel keeps the order", held());
        answer[0] = true;
        EventQueue.invokeAndWait(() -> panel[0].cancelOrder(row(panel[0])));
        // Once confirmed, the order must leave the provider, and after a refresh it has no row.
        waitFor(() -> held() == null);
        EventQueue.invokeAndWait(() -> panel[0].refresh());
        assertEquals(-1, row(panel[0]));
        EventQueue.invokeAndWait(() -> panel[0].dispose());
    }
}
