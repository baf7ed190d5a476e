/*
 * Places a sell order from a market overview mini panel, checks the order group it creates, then
 * removes the panel. Setup is shared with OrderEntryWidgetTest.widget(), and polling uses
 * PositionsTableTest.waitFor. The ids of the order groups that exist before the click are
 * recorded, so the new group can be told apart.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidgetTest;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderSide;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MarketOverviewFrameTest {

    @Test
    public void miniPanelSellsItsOwnAmountWithItsSlippageAndCloses() throws Exception {
        // Prepared by the same setup as the order entry widget test.
        OrderEntryWidgetTest.widget();
        final MarketOverviewFrame[] frame = new MarketOverviewFrame[1];
        EventQueue.invokeAndWait(() -> frame[0] = new MarketOverviewFrame());
        frame[0].init(Collections.singleton(Instrument.EURUSD));
        // init is called from the test thread. The test then waits for the EUR/USD mini panel and,
        // next, for a price on its bid button before trading.
        PositionsTableTest.waitFor(() -> frame[0].getMainPanel().getMiniPanel("EUR/USD") != null);
        final MiniPanel panel = frame[0].getMainPanel().getMiniPanel("EUR/USD");
        PositionsTableTest.waitFor(() -> panel.getMediator().getTickerButtonsPanel().getBidButton().getPrice() != null);

        // Snapshot of the existing group ids. Any group not in this set afterwards was created by
        // the click.
        final Set<String> before = new HashSet<String>();
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            before.add(group.getOrderGroupId());
        }
        EventQueue.invokeAndWait(() -> {
            // An amount of 0.2 in the spinner becomes 200000 in the order, that is 0.2 ×
            // 1,000,000.
            panel.getMediator().getAmountSpinnerComboBox().setValue(new BigDecimal("0.2"));
            // Ticking the slippage check before setting 3 makes the panel report "3.0" as its
            // slippage.
            panel.getMediator().getSlippageCheck().doClick();
            panel.getMediator().getSlippageSpinner().setValue(new BigDecimal("3"));
            assertEquals("3.0", panel.getSlippageAmount());
            panel.getMediator().getTickerButtonsPanel().getBidButton().doClick();
        });
        final OrderMessageExt[] opening = new OrderMessageExt[1];
        // Takes the first group whose id was not in the snapshot and keeps its opening order.
        PositionsTableTest.waitFor(() -> {
            for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
                if (!before.contains(group.getOrderGroupId())) {
                    opening[0] = ProtocolUtils.getOpeningOrder(group);
                    return true;
                }
            }
            return false;
        });
        assertEquals(OrderSide.SELL, opening[0].getSide());
        // compareTo ignores scale, so 200000 and 200000.00 both pass.
        assertEquals(0, new BigDecimal("200000").compareTo(opening[0].getAmount()));

        EventQueue.invokeAndWait(() -> {
            // After removal, a lookup by instrument finds no panel.
            frame[0].getMainPanel().removeMiniPanel(panel);
            assertNull(frame[0].getMainPanel().getMiniPanel("EUR/USD"));
        });
        assertNotNull(opening[0].getOrderGroupId());
    }
}
