// Stand-in for the UI library's localised menu: its text is a text key (with optional arguments) shown in the chosen language, or a text shown as it is.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.Action;
import javax.swing.JMenu;

public class JLocalizableMenu extends JMenu implements ILocalizable {

    private static final long serialVersionUID = 1L;

    /** Made on first use: Swing's constructors may set the text before this class's fields are initialised. */
    private LocalizedText localizedText;

    public JLocalizableMenu() {
        this((String) null);
    }

    public JLocalizableMenu(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    public JLocalizableMenu(Action action) {
        super(action);
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void setText(String textKey) {
        super.setText(localizedText().setTextKey(textKey));
    }

    /** Shows the text as it is, not as a text key. */
    public void setTranslatedText(String text) {
        super.setText(localizedText().setTranslatedText(text));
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
