// Stand-in for the UI library's number formats: the separators of each format the user can choose.
package com.dalralix.ui.l10n.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public enum JLocalizableNumberFormat {
    ENGLISH(Locale.US),
    GERMAN(Locale.GERMANY);

    private final Locale locale;

    JLocalizableNumberFormat(Locale locale) {
        this.locale = locale;
    }

    public DecimalFormatSymbols getDecimalFormatSymbolsInstance() {
        return DecimalFormatSymbols.getInstance(locale);
    }

    /** A new format with these separators, pattern "#,##0.###". */
    public DecimalFormat getDecimalFormatInstance() {
        return new DecimalFormat("#,##0.###", getDecimalFormatSymbolsInstance());
    }

    public DecimalFormat getPercentDecimalFormatInstance() {
        return new DecimalFormat("#,##0.##%", getDecimalFormatSymbolsInstance());
    }
}
