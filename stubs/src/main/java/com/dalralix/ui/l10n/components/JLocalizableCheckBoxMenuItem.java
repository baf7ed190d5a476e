// Stand-in for the UI library's localised check box menu item: its text is a text key (with optional arguments) shown in the chosen language, or a text shown as it is.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JCheckBoxMenuItem;

public class JLocalizableCheckBoxMenuItem extends JCheckBoxMenuItem implements ILocalizable {

    private static final long serialVersionUID = 1L;

    /** Made on first use: Swing's constructors may set the text before this class's fields are initialised. */
    private LocalizedText localizedText;

    public JLocalizableCheckBoxMenuItem(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    @Override
    public void setText(String textKey) {
        super.setText(localizedText().setTextKey(textKey));
    }

    @Override
    public void localize() {
        super.setText(localizedText().text());
    }

    private LocalizedText localizedText() {
        if (localizedText == null) {
            localizedText = new LocalizedText();
        }
        return localizedText;
    }
}
