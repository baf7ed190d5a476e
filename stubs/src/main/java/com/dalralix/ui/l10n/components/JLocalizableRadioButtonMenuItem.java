// Stand-in for the UI library's localised radio button menu item: its text is a text key (with optional arguments) shown in the chosen language, or a text shown as it is.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

public class JLocalizableRadioButtonMenuItem extends JRadioButtonMenuItem implements ILocalizable {

    private static final long serialVersionUID = 1L;

    /** Made on first use: Swing's constructors may set the text before this class's fields are initialised. */
    private LocalizedText localizedText;

    public JLocalizableRadioButtonMenuItem(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    public JLocalizableRadioButtonMenuItem(String textKey, Icon icon) {
        this(textKey);
        setIcon(icon);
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
