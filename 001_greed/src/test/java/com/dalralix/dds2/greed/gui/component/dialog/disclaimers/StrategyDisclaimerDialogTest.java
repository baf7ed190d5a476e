/*
 * Checks that the strategy disclaimer dialog keeps agree disabled until its long text is scrolled
 * to the end, and that agreeing hides it and records acceptance on the disclaimer and, for number
 * 1, in the controller.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StrategyDisclaimerDialogTest {

    @Test
    public void agreeIsEnabledOnlyAtTheEndAndRecordsTheAcceptance() throws Exception {
        StringBuilder text = new StringBuilder("<html><body>");
        // Eighty paragraphs make the text long enough that its end is not in view when the dialog
        // opens.
        for (int i = 0; i < 80; i++) {
            text.append("<p>Paragraph ").append(i).append(" of {0}</p>");
        }
        PlatformDisclaimer disclaimer = new PlatformDisclaimer(100L, 1L, text.append("</body></html>").toString(), "2.1", null, false);
        AtomicReference<StrategyDisclaimerDialog> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> dialog.set(new StrategyDisclaimerDialog(disclaimer)));
        SwingUtilities.invokeLater(() -> dialog.get().showDialog());
        // showDialog is queued with invokeLater and visibility polled up to 100 × 50 ms, about 5
        // s; the empty invokeAndWait then lets pending events settle.
        for (int i = 0; i < 100 && !dialog.get().isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.get().agreeButton.isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            // The scroll pane is taken as the content pane's first child; its bar at maximum shows
            // the end of the text.
            JScrollBar bar = ((JScrollPane) dialog.get().getContentPane().getComponent(0)).getVerticalScrollBar();
            bar.setValue(bar.getMaximum());
        });
        assertTrue(dialog.get().agreeButton.isEnabled());

        SwingUtilities.invokeAndWait(() -> dialog.get().agreeButton.doClick());
        assertFalse(dialog.get().isShowing());
        assertTrue(disclaimer.isAccepted());
        assertTrue(PlatformServiceProvider.getInstance().getDisclaimerController().isAccepted(1L));
    }
}
