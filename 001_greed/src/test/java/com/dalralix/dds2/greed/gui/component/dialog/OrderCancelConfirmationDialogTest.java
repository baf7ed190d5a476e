/*
 * Checks the modal dialog that confirms an order cancel. Only the cancel-order button makes it
 * answer true, and both closing buttons dispose it. The main form is built once for the class on
 * the event thread, with a market controller and a market view in the shared context.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderSide;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrderCancelConfirmationDialogTest {

    private static ClientForm form;

    @BeforeClass
    public static void mainWindow() throws Exception {
        // The controller and view go into the shared context before the form is built.
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
        EventQueue.invokeAndWait(() -> form = new ClientForm("test"));
        GreedContext.put(GreedContext.CLIENT_GUI, form);
    }

    /**
     * Searches the container tree depth first for a button whose text equals the localized text of
     * the key, and returns the first match or null.
     */
    public static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && LocalizationManager.getText(text).equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the confirmation of cancelling an order, presses the button and returns the dialog's answer. */
    private static boolean answer(String buttonText) throws Exception {
        OrderMessage order = new OrderMessage();
        order.setInstrument("EUR/USD");
        order.setSide(OrderSide.SELL);
        order.setAmount(BigDecimal.valueOf(100000));
        order.setPriceStop(new BigDecimal("1.1"));
        AtomicReference<OrderCancelConfirmationDialog> dialog = new AtomicReference<>();
        // The dialog is built on the event thread and handed back through the AtomicReference.
        EventQueue.invokeAndWait(() -> dialog.set(new OrderCancelConfirmationDialog(form, order, new OrderGroupMessage())));
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // showDialog is modal and blocks, so it runs from invokeLater and sends its answer through
        // the future, leaving the test thread free to press a button.
        EventQueue.invokeLater(() -> result.complete(dialog.get().showDialog(null)));
        // Polls up to 200 times at 20 ms each, about 4 seconds, until the dialog shows.
        for (int i = 0; i < 200 && !dialog.get().isShowing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(dialog.get().isModal());
        // While it is open, the dialog must be registered with the form as a price watcher.
        assertTrue(form.isMarketWatcher(dialog.get()));
        EventQueue.invokeAndWait(() -> button(dialog.get().getContentPane(), buttonText).doClick());
        // The press ends the modal wait, and the answer is awaited for at most 10 seconds.
        boolean submitted = result.get(10, TimeUnit.SECONDS);
        // This empty task lets the work that follows showDialog on the event thread finish before
        // the dialog's state is checked.
        EventQueue.invokeAndWait(() -> { });
        assertFalse(dialog.get().isDisplayable());
        // Closed by a button, the dialog no longer follows the prices.
        assertFalse(form.isMarketWatcher(dialog.get()));
        return submitted;
    }

    @Test
    public void cancelOrderIsConfirmedOnlyBySubmit() throws Exception {
        // The cancel-order key submits and gives true, while the plain cancel key gives false.
        assertEquals(true, answer("item.cancel.order"));
        assertEquals(false, answer("button.cancel"));
    }
}
