/*
 * Places a conditional sell entry from the sell tab of a conditional order widget and checks the
 * resulting order. It reuses the session, services and main window that
 * OrderEntryWidgetTest.widget() sets up, and records the ids of the order groups already held. It
 * then fills and submits the sell panel on the event thread and waits for a group whose id was not
 * there before.
 */
package com.dalralix.dds2.greed.gui.component.widget.conditional;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidgetTest;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingComponentFacade;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingFrameworkFacade;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.docking.framework.DockingFramework;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;

import org.junit.Test;

public class ConditionalOrderWidgetTest {

    /**
     * Searches depth first for the first component of the type. A non-null text is a localization
     * key compared with the button's text, so a text may only be given with a button type; a null
     * text matches any component of the type.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || LocalizationManager.getText(text).equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sellTabPlacesALimitEntryWithTheTabsAmount() throws Exception {
        OrderEntryWidgetTest.widget();
        // the docking library gets the platform's facades, as the start hands them over
        DockingFramework.getInstance().init(new ClientDockingFrameworkFacade(new ClientDockingComponentFacade()));
        final ConditionalOrderWidget[] widget = new ConditionalOrderWidget[1];
        EventQueue.invokeAndWait(() -> widget[0] = new ConditionalOrderWidget(40, Instrument.EURUSD, 7L));
        final Set<String> before = new HashSet<String>();
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            before.add(group.getOrderGroupId());
        }
        // A stop price 0.0200 above the current best bid; for example, a bid of 1.1000 gives
        // 1.1200, which puts the sell entry above the market and matches the GREATER_BID stop
        // direction checked below.
        BigDecimal price = GreedContext.getMarketView().getBestOffer("EUR/USD", OfferSide.BID).getPrice()
                .add(new BigDecimal("0.0200"));
        EventQueue.invokeAndWait(() -> {
            ConditionalOrderEntryPanel sell = widget[0].getComponentMediator().getSellConditionalOrderEntryPanel();
            // 0.4 in the spinner becomes an order amount of 400000, so the spinner counts in
            // millions here.
            sell.getAmountSpinnerComboBox().setValue(new BigDecimal("0.4"));
            find(sell, AbstractButton.class, "check.entry").doClick();
            find(sell, PriceSpinner.class, null).setText(price.toPlainString(), Instrument.EURUSD);
            find(sell, AbstractButton.class, "button.submit").doClick();
        });
        final OrderMessageExt[] opening = new OrderMessageExt[1];
        // Polls until a group with an id not seen before appears and keeps its opening order; the
        // first such group in the provider's order is taken.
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
        assertEquals(OrderState.CREATED, opening[0].getState());
        assertEquals(StopDirection.GREATER_BID, opening[0].getStopDirection());
        // Uses compareTo rather than equals, since BigDecimal.equals also compares scale, so a
        // value such as 400000.00 still matches.
        assertEquals(0, new BigDecimal("400000").compareTo(opening[0].getAmount()));
        assertEquals(0, price.compareTo(opening[0].getPriceStop()));
        EventQueue.invokeAndWait(() -> widget[0].dispose());
    }
}
