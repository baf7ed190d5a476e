package com.dalralix.dds2.greed.model;

import com.dalralix.ui.l10n.LocalizationManager;

/**
 * The kinds of closing orders of a position, named in the platform's language or in a given one.
 */
public enum OrderType {
    STOP_LOSS("order.type.stop.loss"),
    TAKE_PROFIT("order.type.take.profit");

    private final String key;

    OrderType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return LocalizationManager.getText(key);
    }

    public String toString(LocalizationManager.Language language) {
        return LocalizationManager.getTextForLang(language, key);
    }
}
