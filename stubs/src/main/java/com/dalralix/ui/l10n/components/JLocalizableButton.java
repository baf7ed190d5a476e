// Stand-in for the UI library's localised button: setText takes a text key and shows its text in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JButton;

public class JLocalizableButton extends JButton implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;

    public JLocalizableButton(String textKey) {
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
