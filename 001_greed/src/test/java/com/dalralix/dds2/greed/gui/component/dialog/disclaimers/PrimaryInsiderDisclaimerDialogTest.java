/*
 * Drives the primary insider dialog through both answers. Agree opens a second message dialog
 * showing the confirmation text taken from the disclaimer's details JSON; agreeing there closes
 * both and records ANSWER_YES and acceptance, also in the disclaimer controller. Not agree closes
 * the dialog at once and records ANSWER_NO. Buttons are found by action command, not by label.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PrimaryInsiderDisclaimerDialogTest {

    private static final String TEXT = "<html><body><p>Are you a primary insider? {0} Answer once.</p></body></html>";

    @Test
    public void yesNeedsTheConfirmationFromDetailsAndNoIsRecordedAtOnce() throws Exception {
        // The second argument, 17, is the number the controller is later asked about; the details
        // string carries the sentence the confirmation dialog must show.
        PlatformDisclaimer yes = new PlatformDisclaimer(170L, 17L, TEXT, "1.0", "{\"confirm\":\"I hold a primary insider position\"}", false);
        PrimaryInsiderDisclaimerDialog dialog = show(yes);
        // Clicked through invokeLater so the test thread stays free to poll Window.getWindows for
        // the confirmation the click opens.
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "agree").doClick());
        DisclaimerMessageDialog confirmation = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window != dialog && window.isShowing() && window instanceof DisclaimerMessageDialog) {
                    return (DisclaimerMessageDialog) window;
                }
            }
            return null;
        });
        // Flushes queued events so the confirmation's text and button state are set before they
        // are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(find(confirmation, JEditorPane.class, null).getText().contains("I hold a primary insider position"));
        assertTrue(confirmation.agreeButton.isEnabled());
        SwingUtilities.invokeAndWait(() -> confirmation.agreeButton.doClick());
        // The condition returns null while the first dialog still shows, since waitFor treats null
        // as not yet.
        waitFor(() -> dialog.isShowing() ? null : Boolean.TRUE);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Integer.valueOf(PrimaryInsiderDisclaimerDialog.ANSWER_YES), yes.getAnswer());
        assertTrue(yes.isAccepted());
        assertTrue(PlatformServiceProvider.getInstance().getDisclaimerController().isAccepted(17L));

        PlatformDisclaimer no = new PlatformDisclaimer(171L, 17L, TEXT, "1.0", null, false);
        PrimaryInsiderDisclaimerDialog second = show(no);
        // No second window is expected here, so the click runs with invokeAndWait and the dialog
        // is already hidden when it returns.
        SwingUtilities.invokeAndWait(() -> find(second, AbstractButton.class, "not.agree").doClick());
        assertFalse(second.isShowing());
        assertEquals(Integer.valueOf(PrimaryInsiderDisclaimerDialog.ANSWER_NO), no.getAnswer());
        assertTrue(no.isAccepted());
    }

    private static PrimaryInsiderDisclaimerDialog show(PlatformDisclaimer disclaimer) throws Exception {
        PrimaryInsiderDisclaimerDialog[] dialog = new PrimaryInsiderDisclaimerDialog[1];
        // Built on the event thread and shown with invokeLater so the test thread does not wait
        // for showDialog to return, then awaited until visible.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PrimaryInsiderDisclaimerDialog(disclaimer));
        SwingUtilities.invokeLater(() -> dialog[0].showDialog());
        waitFor(() -> dialog[0].isShowing() ? Boolean.TRUE : null);
        SwingUtilities.invokeAndWait(() -> { });
        return dialog[0];
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, returning the first non-null value; a
        // condition that never yields one ends in AssertionError.
        for (int i = 0; i < 100; i++) {
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The first component of that type, with that action command when one is given. */
    private static <T extends Component> T find(Container container, Class<T> type, String command) {
        // Depth first: a component is checked before its children, and the cast to AbstractButton
        // happens only when a command is given.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (command == null || command.equals(((AbstractButton) component).getActionCommand()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
