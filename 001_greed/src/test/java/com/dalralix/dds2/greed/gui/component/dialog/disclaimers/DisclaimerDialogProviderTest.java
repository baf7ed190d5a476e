/*
 * Checks the shared disclaimer dialog provider against disclaimers published once before all
 * tests: type 1 in English and Russian, and type 11 with long text in three languages. The tests
 * fetch dialogs by type and interface language, refuse an unknown type, enable agree only after a
 * long dialog is scrolled, and start a plugin whose disclaimer is already accepted.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.DisclaimersUpdatedAction;
import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds3.transport.msg.dfs.Disclaimer;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class DisclaimerDialogProviderTest {

    private static Disclaimer disclaimer(long typeId, String language, String text) {
        Disclaimer disclaimer = new Disclaimer();
        // The id is derived from the type, so type 11 gets id 1100; every disclaimer built here
        // has the same fixed revision.
        disclaimer.setId(typeId * 100);
        disclaimer.setTypeId(typeId);
        disclaimer.setLanguageCode(language);
        disclaimer.setText(text);
        disclaimer.setRevision("3.0");
        return disclaimer;
    }

    private static String longText(String word) {
        StringBuilder text = new StringBuilder("<html><body>");
        // Sixty paragraphs, each the word and its index such as "en 0", make a text long enough
        // that the scrolling test finds agree disabled until the end is reached.
        for (int i = 0; i < 60; i++) {
            text.append("<p>").append(word).append(' ').append(i).append("</p>");
        }
        return text.append("</body></html>").toString();
    }

    @BeforeClass
    public static void serverSendsTheDisclaimers() throws Exception {
        List<Disclaimer> disclaimers = new ArrayList<>();
        disclaimers.add(disclaimer(1L, "en", "<p>Strategies</p>"));
        disclaimers.add(disclaimer(1L, "ru", "<p>Strategii</p>"));
        for (String language : new String[]{"en", "ru", "lv"}) {
            disclaimers.add(disclaimer(11L, language, longText(language)));
        }
        // Publishing synchronously, with up to 10 s to finish, fills the provider before any test
        // asks; type 14 is never published, which the first test relies on.
        GreedContext.publishEventCompletelySync(new DisclaimersUpdatedAction(DisclaimerDialogProviderTest.class, disclaimers), 10_000L);
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            // The text argument is a localization key compared with the button label in the
            // current language; when it is given the match is cast to AbstractButton, so it suits
            // only button types. The search is depth first, each component tested before its
            // children.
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
    public void dialogsComeByTypeIdInTheLanguageOfTheUserInterface() throws Exception {
        DisclaimerDialogProvider provider = DisclaimerDialogProvider.instance();
        assertTrue(provider == PlatformServiceProvider.getInstance().getDisclaimerDialogProvider());
        EventQueue.invokeAndWait(() -> {
            // On the event thread, the type 1 dialog carries the English text, and after switching
            // to Russian the same call yields the Russian one.
            assertEquals("<p>Strategies</p>", provider.getDialog(1L).getDisclaimer().getText());
            LocalizationManager.changeLanguage(LocalizationManager.Language.RUSSIAN);
            try {
                assertEquals("<p>Strategii</p>", provider.getDialog(1L).getDisclaimer().getText());
            } finally {
                // English is restored even when an assertion fails, so the rest of the run
                // continues in English.
                LocalizationManager.changeLanguage(LocalizationManager.Language.ENGLISH);
            }
        });
        try {
            // An unpublished type is refused with IllegalArgumentException; reaching the next line
            // fails the test.
            provider.getDialog(14L);
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void threeLanguageDisclaimerIsAgreedOnlyAfterScrollingToTheEnd() throws Exception {
        IDisclaimerDialog[] dialog = new IDisclaimerDialog[1];
        EventQueue.invokeAndWait(() -> dialog[0] = DisclaimerDialogProvider.instance().getDialog(11L));
        BlueOrangeDisclaimerDialog window = (BlueOrangeDisclaimerDialog) dialog[0];
        // Shown with invokeLater so the test thread does not wait for showDialog to return, then
        // polled for up to 200 × 20 ms, about 4 s; the empty invokeAndWait after it lets events
        // queued by the showing finish first.
        EventQueue.invokeLater(dialog[0]::showDialog);
        for (int i = 0; i < 200 && !window.isShowing(); i++) {
            Thread.sleep(20);
        }
        EventQueue.invokeAndWait(() -> { });
        AbstractButton agree = find(window.getContentPane(), AbstractButton.class, "disclaimer.button.agree");
        assertFalse(agree.isEnabled());

        EventQueue.invokeAndWait(() -> {
            JScrollBar bar = find(window.getContentPane(), JScrollPane.class, null).getVerticalScrollBar();
            // The vertical bar at its maximum means the end of the text was reached, which enables
            // agree; clicking agree hides the window and marks the dialog accepted.
            bar.setValue(bar.getMaximum());
        });
        assertTrue(agree.isEnabled());
        EventQueue.invokeAndWait(agree::doClick);
        assertFalse(window.isShowing());
        assertTrue(dialog[0].isAccepted());
    }

    @Test
    public void pluginStartsWithoutAskingOnceItsDisclaimerIsAccepted() throws Exception {
        // With type 9 accepted beforehand, showDialog runs the start callback at once on the event
        // thread, so the counter is 1 as soon as invokeAndWait returns.
        PlatformServiceProvider.getInstance().getDisclaimerController().acceptDisclaimer(9L, true);
        int[] started = new int[1];
        EventQueue.invokeAndWait(() -> DisclaimerDialogProvider.instance().getPluginDisclaimerDialog().showDialog(() -> started[0]++));
        assertEquals(1, started[0]);
    }
}
