// Stand-in for the UI library's localised radio button: its text is a text key shown in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JRadioButton;

public class JLocalizableRadioButton extends JRadioButton implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;

    public JLocalizableRadioButton(String textKey) {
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
