/*
 * Builds the exposure widget over a live account after publishing a 250000 sell of EUR/USD, then
 * walks its pie chart: currency slices and their shares, opening a currency into instruments and
 * an instrument into positions, going back with the toolbar, and narrowing by quick search. Every
 * Swing call runs on the event thread, and refresh is repeated until the position shows.
 */
package com.dalralix.dds2.greed.gui.component.exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.button.CommonToolbarButton;
import com.dalralix.ui.components.piechart.IPieChartData;
import com.dalralix.ui.components.piechart.PieChartPanel;
import com.dalralix.ui.components.textfield.QuickSearchTextField;
import com.dalralix.ui.components.togglebutton.CommonToolbarToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

public class ExposureWidgetMediatorTest {

    private static IPieChartData slice(List<IPieChartData> slices, String id) {
        // Linear search by slice id; null when no slice has it.
        for (IPieChartData slice : slices) {
            if (slice.getID().equals(id)) {
                return slice;
            }
        }
        return null;
    }

    /** The panel's index-th child of the type, in the order the builder added them. */
    private static <T> T child(Container panel, Class<T> type, int index) {
        for (Component c : panel.getComponents()) {
            // index-- compares before decrementing, and only on type matches, so index 1 skips one
            // match and returns the second; other component types do not count.
            if (type.isInstance(c) && index-- == 0) {
                return type.cast(c);
            }
        }
        return null;
    }

    @Test
    public void currenciesOpenIntoInstrumentsAndPositionsAndShowShares() throws Exception {
        PositionsTableTest.session();
        PositionsTableTest.waitFor(() -> GreedContext.get(GreedContext.ACCOUNT_STATEMENT) != null
                && ((AccountStatement) GreedContext.get(GreedContext.ACCOUNT_STATEMENT)).getLastAccountState() != null);
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument("EUR/USD");
        OrderMessageExt opening = new OrderMessageExt();
        opening.setInstrument("EUR/USD");
        opening.setDirection(OrderDirection.OPEN);
        opening.setSide(OrderSide.SELL);
        opening.setAmount(BigDecimal.valueOf(250000));
        group.getOrders().add(opening);
        // Sent synchronously with up to 10 s to finish, so its handling is done before the widget
        // is built.
        GreedContext.publishEventCompletelySync(new OrderEntryAction(this, group, false), 10_000L);

        final ExposureWidgetMediator mediator = new ExposureWidgetMediator();
        EventQueue.invokeAndWait(() -> {
            new ExposureWidgetBuilder().build(mediator);
            mediator.decorate();
        });
        PieChartPanel pie = child(mediator.getContentPanel(), PieChartPanel.class, 0);
        CommonToolbarButton back = child(mediator.getToolbarPanel(), CommonToolbarButton.class, 0);
        CommonToolbarButton forward = child(mediator.getToolbarPanel(), CommonToolbarButton.class, 1);
        PositionsTableTest.waitFor(() -> {
            // refresh runs on the event thread at each poll until an EUR slice appears.
            EventQueue.invokeAndWait(mediator::refresh);
            return slice(pie.getData(), "EUR") != null;
        });
        IPieChartData eur = slice(pie.getData(), "EUR");
        // A sell of 250000 makes EUR exposure negative; compareTo ≤ 0 accepts −250000 or anything
        // more negative.
        assertTrue(eur.getValueToShow().compareTo(BigDecimal.valueOf(-250000)) <= 0);
        BigDecimal shares = BigDecimal.ZERO;
        for (IPieChartData slice : pie.getData()) {
            shares = shares.add(slice.getPercentage());
        }
        // intValue truncates the summed percentages, so a total such as 100.4 passes while 99.9
        // fails.
        assertEquals(100, shares.intValue());

        EventQueue.invokeAndWait(() -> {
            // The first toggle button, clicked once, is what the percentage assertion below
            // depends on; opening EUR then lists its instruments, EUR/USD first.
            child(mediator.getToolbarPanel(), CommonToolbarToggleButton.class, 0).doClick();
            mediator.open(eur);
        });
        assertTrue(pie.isShowPercentage());
        assertEquals("EUR/USD", pie.getData().get(0).getID());
        EventQueue.invokeAndWait(() -> mediator.open(pie.getData().get(0)));
        assertFalse("the positions of EUR/USD", pie.getData().isEmpty());
        assertTrue(back.isEnabled());
        EventQueue.invokeAndWait(() -> {
            back.doClick();
            // Two backs return from positions through instruments to currencies, where back is
            // disabled and forward enabled.
            back.doClick();
        });
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        // Typing usd in the quick search must leave a single slice.
        EventQueue.invokeAndWait(() -> child(mediator.getToolbarPanel(), QuickSearchTextField.class, 0).setText("usd"));
        assertEquals(1, pie.getData().size());
    }
}
