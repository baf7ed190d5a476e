/*
 * Shows a localized information message over the client window. The work is posted to the Swing
 * event thread, so callers on any thread can use it and it returns before the dialog appears.
 */
package com.dalralix.dds2.greed.gui.dialog;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.SwingUtilities;

public class PlatformDialogs implements IPlatformDialogs {

    @Override
    public void showViewModeConfirmationDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The owner window is fetched from the shared context under clientGui when the
                // dialog runs, not when this object is built.
                CommonOptionPane.showInformationMessage((ClientForm)GreedContext.get("clientGui"), LocalizationManager.getText("joption.pane.message"),
                        LocalizationManager.getText("joption.pane.view.mode.message"), null);
            }
        });
    }
}
