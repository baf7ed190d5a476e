/*
 * Builds an application-modal dialog whose title and message come from localized text keys. It has
 * a right-aligned green OK button that disposes it, and it is sized to its content and centred
 * over its owner.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Tells the user that MQL strategies or indicators were found; OK closes it.
 */
public class MQLWarningDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public MQLWarningDialog(Window owner) {
        // Application modality blocks input to the application's other windows until the dialog is
        // closed.
        super(owner, LocalizationManager.getText("mql.warning.title"), ModalityType.APPLICATION_MODAL);
        CommonButton okButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLocalizableLabel("mql.warning.message"), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Closing through the window frame disposes the dialog, the same as pressing OK.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }
}
