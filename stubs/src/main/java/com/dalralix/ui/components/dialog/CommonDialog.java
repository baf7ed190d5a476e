// Stand-in for the UI library's themed dialog: a dialog whose title is a text key.
package com.dalralix.ui.components.dialog;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;

import javax.swing.JDialog;

public class CommonDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public CommonDialog(Window owner, boolean modal) {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    @Override
    public void setTitle(String titleKey) {
        super.setTitle(titleKey == null ? null : LocalizationManager.getText(titleKey));
    }
}
