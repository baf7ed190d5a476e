// Stand-in for the UI library's localised check box: its text is a text key shown in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JCheckBox;

public class JLocalizableCheckBox extends JCheckBox implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;

    public JLocalizableCheckBox(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    @Override
    public void setText(String textKey) {
        this.textKey = textKey;
        super.setText(textKey == null ? "" : LocalizationManager.getText(textKey));
    }

    @Override
    public void localize() {
        setText(textKey);
    }
}
