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
import com.dalralix.ui.components.piechart.IPieChartData;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

public class ExposureWidgetMediatorTest {

    private static IPieChartData slice(List<IPieChartData> slices, String id) {
        for (IPieChartData slice : slices) {
            if (slice.getID().equals(id)) {
                return slice;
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
        GreedContext.publishEventCompletelySync(new OrderEntryAction(this, group, false), 10_000L);

        final ExposureWidgetMediator mediator = new ExposureWidgetMediator();
        EventQueue.invokeAndWait(() -> {
            new ExposureWidgetBuilder().build(mediator);
            mediator.decorate();
        });
        PositionsTableTest.waitFor(() -> {
            EventQueue.invokeAndWait(mediator::refresh);
            return slice(mediator.getPieChartPanel().getData(), "EUR") != null;
        });
        IPieChartData eur = slice(mediator.getPieChartPanel().getData(), "EUR");
        assertTrue(eur.getValueToShow().compareTo(BigDecimal.valueOf(-250000)) <= 0);
        BigDecimal shares = BigDecimal.ZERO;
        for (IPieChartData slice : mediator.getPieChartPanel().getData()) {
            shares = shares.add(slice.getPercentage());
        }
        assertEquals(100, shares.intValue());

        EventQueue.invokeAndWait(() -> {
            mediator.getPercentageButton().doClick();
            mediator.open(eur);
        });
        assertTrue(mediator.getPieChartPanel().isShowPercentage());
        assertEquals("EUR/USD", mediator.getPieChartPanel().getData().get(0).getID());
        EventQueue.invokeAndWait(() -> mediator.open(mediator.getPieChartPanel().getData().get(0)));
        assertFalse("the positions of EUR/USD", mediator.getPieChartPanel().getData().isEmpty());
        assertTrue(mediator.getBackButton().isEnabled());
        EventQueue.invokeAndWait(() -> {
            mediator.getBackButton().doClick();
            mediator.getBackButton().doClick();
        });
        assertFalse(mediator.getBackButton().isEnabled());
        assertTrue(mediator.getForwardButton().isEnabled());
        EventQueue.invokeAndWait(() -> mediator.getQuickSearchTextField().setText("usd"));
        assertEquals(1, mediator.getPieChartPanel().getData().size());
    }
}
