// Stand-in for the UI library's localised menu item: its text is a text key (with optional arguments) shown in the chosen language, or a text shown as it is.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JLocalizableMenuItem extends JMenuItem implements ILocalizable {

    private static final long serialVersionUID = 1L;

    /** Made on first use: Swing's constructors may set the text before this class's fields are initialised. */
    private LocalizedText localizedText;

    public JLocalizableMenuItem() {
        this((String) null);
    }

    public JLocalizableMenuItem(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    public JLocalizableMenuItem(String textKey, Icon icon) {
        this(textKey);
        setIcon(icon);
    }

    /** A null text (an action without a name, or a hidden action text) keeps the text the item holds. */
    @Override
    public void setText(String textKey) {
        if (textKey == null && getTextKey() != null) {
            return;
        }
        super.setText(localizedText().setTextKey(textKey));
    }

    public String getTextKey() {
        return localizedText().getTextKey();
    }

    public void setTextParams(Object... textParams) {
        super.setText(localizedText().setTextParams(textParams));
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
