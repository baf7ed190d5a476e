/*
 * Checks the maximum-amount check of the FX amount spinner. Above the stored maximum, a modal
 * ErrorMessageDialog asks first: Yes runs the submit callback once and No runs nothing. At exactly
 * the maximum the callback runs at once, with no dialog. A settings storage is registered once per
 * class if none is present.
 */
package com.dalralix.dds2.greed.gui.component.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.orders.validation.ErrorMessageDialog;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.util.spinners.AmountJSpinner;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class AmountValidationDialogTest {

    @BeforeClass
    public static void settingsStorage() {
        // Registered only when absent, so a storage left by another test is kept.
        if (GreedContext.get(GreedContext.SETTINGS_STORAGE) == null) {
            GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        }
    }

    /**
     * Scans all windows every 20 ms for up to ten seconds. It returns the first showing
     * ErrorMessageDialog, or null on timeout.
     */
    private static ErrorMessageDialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof ErrorMessageDialog && window.isShowing()) {
                    return (ErrorMessageDialog) window;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Depth-first search for the first button whose text equals the localized text for the key;
     * null if none matches.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && LocalizationManager.getText(text).equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the spinner to check its amount and answers the dialog with the button of the given text. */
    private static int answer(final AmountJSpinner spinner, String buttonText) throws Exception {
        // Counts how often the submit callback runs, so the caller can tell Yes from No.
        final AtomicInteger submitted = new AtomicInteger();
        // Started with invokeLater, not invokeAndWait. The check opens a modal dialog, and waiting
        // on it would block the test thread until a click that only this test can make.
        EventQueue.invokeLater(() -> spinner.validateMaxAmount(e -> submitted.incrementAndGet()));
        final ErrorMessageDialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isModal());
        // The callback must not run while the dialog is still open.
        assertEquals(0, submitted.get());
        EventQueue.invokeAndWait(() -> button(dialog.getContentPane(), buttonText).doClick());
        // The empty task lets the events queued by the click finish before the dialog is checked.
        EventQueue.invokeAndWait(() -> { });
        // Not displayable means the dialog was disposed, not just hidden.
        assertFalse(dialog.isDisplayable());
        return submitted.get();
    }

    @Test
    public void amountAboveTheMaximumAsksBeforeGoingOn() throws Exception {
        final AmountJSpinner spinner = AmountJSpinner.getInstance(InstrumentsType.FX_CCY, false);
        BigDecimal max = ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).restoreMaxAmount(InstrumentsType.FX_CCY);
        // One unit above the stored maximum, so the check must ask.
        EventQueue.invokeAndWait(() -> spinner.setValue(max.add(BigDecimal.ONE)));

        assertEquals(1, answer(spinner, "button.validation.yes"));
        // The value is still above the maximum, so this second call shows the dialog again.
        assertEquals(0, answer(spinner, "button.validation.no"));

        final AtomicInteger submitted = new AtomicInteger();
        // At exactly the maximum the callback runs inside the same event-thread task, so the count
        // is already 1 when it returns.
        EventQueue.invokeAndWait(() -> {
            spinner.setValue(max);
            spinner.validateMaxAmount(e -> submitted.incrementAndGet());
        });
        assertEquals(1, submitted.get());
    }
}
