// Stand-in for the UI library's localised menu item: its text is a text key (with optional arguments) shown in the chosen language, or a text shown as it is.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JLocalizableMenuItem extends JMenuItem implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;
    private Object[] textParams;
    private boolean translated;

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

    public JLocalizableMenuItem(Action action) {
        super(action);
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void setText(String textKey) {
        this.textKey = textKey;
        this.translated = false;
        showText();
    }

    public String getTextKey() {
        return textKey;
    }

    public void setTextParams(Object... textParams) {
        this.textParams = textParams;
        showText();
    }

    /** Shows the text as it is, not as a text key. */
    public void setTranslatedText(String text) {
        this.textKey = text;
        this.translated = true;
        showText();
    }

    @Override
    public void localize() {
        showText();
    }

    private void showText() {
        if (textKey == null) {
            super.setText("");
        } else if (translated) {
            super.setText(textKey);
        } else {
            super.setText(LocalizationManager.getTextWithArguments(textKey, textParams));
        }
    }
}
