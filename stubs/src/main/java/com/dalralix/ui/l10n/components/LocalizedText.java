// Part of the UI library stand-in: the text key (with optional arguments), or the text shown as it is, that the localised menus and menu items hold.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.LocalizationManager;

import java.io.Serializable;

/** Each setter returns the text to show in the chosen language. */
final class LocalizedText implements Serializable {

    private static final long serialVersionUID = 1L;

    private String textKey;
    private Object[] textParams;
    private boolean translated;

    String getTextKey() {
        return textKey;
    }

    String setTextKey(String textKey) {
        this.textKey = textKey;
        this.translated = false;
        return text();
    }

    String setTextParams(Object[] textParams) {
        this.textParams = textParams;
        return text();
    }

    String setTranslatedText(String text) {
        this.textKey = text;
        this.translated = true;
        return text();
    }

    String text() {
        if (textKey == null) {
            return "";
        }
        return translated ? textKey : LocalizationManager.getTextWithArguments(textKey, textParams);
    }
}
