/*
 * Fills a conditional sell entry form for EUR/USD and checks the order group passed to its submit
 * listener. One event-thread task does it all. A first submit with the entry ticked but no price
 * must send nothing. Then the entry price, stop loss, take profit and a five-minute good-till are
 * set and the form is submitted. The assertions cover the side, stop direction, price and expiry
 * of the opening, stop-loss and take-profit orders.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.OrderGoodTillType;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConditionalOrderEntryPanelTest {

    @BeforeClass
    public static void settingsStorage() {
        if (GreedContext.get(GreedContext.SETTINGS_STORAGE) == null) {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        }
    }

    /**
     * Depth-first collection of every component of the given type, nested ones included, in
     * component order. The test relies on that order when it indexes the price spinners.
     */
    private static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                all((Container) c, type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first button anywhere in the panel whose text equals the localized text for the
     * key, or null.
     */
    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : all(container, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (LocalizationManager.getText(text).equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void sellEntryWithStopLossTakeProfitAndGoodTillIsBuiltFromTheForm() throws Exception {
        final List<OrderGroupMessage> submitted = new ArrayList<OrderGroupMessage>();
        final long[] before = new long[1];
        EventQueue.invokeAndWait(() -> {
            ConditionalOrderEntryPanel panel = new ConditionalOrderEntryPanel(Instrument.EURUSD, OrderSide.SELL);
            panel.setSubmitActionListener(submitted::add);
            // Collected before the stop-loss and take-profit boxes are ticked, so those spinners
            // exist beforehand. Index 0 is the entry, 1 the stop loss and 2 the take profit.
            List<PriceSpinner> prices = all(panel, PriceSpinner.class, new ArrayList<PriceSpinner>());
            // Ticks the entry check, so the submit that follows has an entry with no price.
            button(panel, "check.entry").doClick();
            button(panel, "button.submit").doClick();
            assertTrue("an entry without a price is not submitted", submitted.isEmpty());

            // typed, and submitted before the field loses the focus
            prices.get(0).getEditor().setText("1.2000");
            button(panel, "check.stop.loss").doClick();
            // Stop loss and take profit are set through setText with the instrument, while the
            // entry price was typed into the editor.
            prices.get(1).setText("1.2100", Instrument.EURUSD);
            button(panel, "check.take.profit").doClick();
            prices.get(2).setText("1.1900", Instrument.EURUSD);
            // The good-till combo is found by the type of its first item.
            for (JComboBox<?> combo : all(panel, JComboBox.class, new ArrayList<JComboBox>())) {
                if (combo.getItemAt(0) instanceof OrderGoodTillType) {
                    combo.setSelectedItem(OrderGoodTillType.GOOD_FOR_MINUTES);
                }
            }
            // Every non-price spinner holding an Integer is set to 5; here that is the minutes
            // count.
            all(panel, JSpinner.class, new ArrayList<JSpinner>()).stream()
                    .filter(s -> !(s instanceof PriceSpinner) && s.getValue() instanceof Integer)
                    .forEach(s -> s.setValue(5));
            // Read just before submitting, so the expiry time can be bounded from below.
            before[0] = System.currentTimeMillis();
            button(panel, "button.submit").doClick();
        });
        assertEquals(1, submitted.size());
        OrderGroupMessage group = submitted.get(0);
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        assertEquals(OrderSide.SELL, opening.getSide());
        // A sell entry at 1.2000 gets GREATER_BID. The buy stop loss above it gets GREATER_ASK,
        // and the take profit below it gets LESS_ASK.
        assertEquals(StopDirection.GREATER_BID, opening.getStopDirection());
        assertEquals(0, new BigDecimal("1.2000").compareTo(opening.getPriceStop()));
        // Five minutes is 300000 ms. The 10 s upper margin allows for time passing between the
        // reading and the submit.
        assertTrue(opening.getGoodTillTime() >= before[0] + 300_000L && opening.getGoodTillTime() < before[0] + 310_000L);
        OrderMessageExt stopLoss = ProtocolUtils.getStopLossOrder(group);
        assertEquals(OrderSide.BUY, stopLoss.getSide());
        assertEquals(StopDirection.GREATER_ASK, stopLoss.getStopDirection());
        assertEquals(0, new BigDecimal("1.2100").compareTo(stopLoss.getPriceStop()));
        assertEquals(StopDirection.LESS_ASK, ProtocolUtils.getTakeProfitOrder(group).getStopDirection());
        // No amount was entered, so the opening order carries none.
        assertNull(opening.getAmount());
    }
}
