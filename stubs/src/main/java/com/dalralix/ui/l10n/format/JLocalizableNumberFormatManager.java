// Stand-in for the UI library's number-format manager: the chosen number format, regular-expression pieces for its separators, and the objects to rebuild on a change.
package com.dalralix.ui.l10n.format;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class JLocalizableNumberFormatManager {

    private static final Set<INumberFormatLocalizable> LOCALIZABLES =
        Collections.newSetFromMap(new WeakHashMap<INumberFormatLocalizable, Boolean>());
    private static volatile JLocalizableNumberFormat numberFormat = JLocalizableNumberFormat.ENGLISH;

    private JLocalizableNumberFormatManager() {
    }

    public static JLocalizableNumberFormat getNumberFormat() {
        return numberFormat;
    }

    /** Switches the format and has every registered object rebuild its formats. */
    public static void changeNumberFormat(JLocalizableNumberFormat format) {
        numberFormat = format;
        INumberFormatLocalizable[] localizables;
        synchronized (LOCALIZABLES) {
            localizables = LOCALIZABLES.toArray(new INumberFormatLocalizable[0]);
        }
        for (INumberFormatLocalizable localizable : localizables) {
            localizable.localizeFormat();
        }
    }

    /** Registers the object (kept weakly) and builds its formats in the chosen format; they are rebuilt at each change. */
    public static void add(INumberFormatLocalizable localizable) {
        synchronized (LOCALIZABLES) {
            LOCALIZABLES.add(localizable);
        }
        localizable.localizeFormat();
    }

    /** The decimal separator of the chosen format, as one regular-expression atom. */
    public static String getDecimalSeparatorPattern() {
        return escape(numberFormat.getDecimalFormatSymbolsInstance().getDecimalSeparator());
    }

    /** The grouping separator of the chosen format, for use inside a character class. */
    public static String getGroupingSeparatorsPattern() {
        return escape(numberFormat.getDecimalFormatSymbolsInstance().getGroupingSeparator());
    }

    /** A group that matches the decimal separator of any format. */
    public static String getAllDecimalSeparatorsPatternGroup() {
        StringBuilder group = new StringBuilder("[");
        for (JLocalizableNumberFormat format : JLocalizableNumberFormat.values()) {
            group.append(escape(format.getDecimalFormatSymbolsInstance().getDecimalSeparator()));
        }
        return group.append(']').toString();
    }

    private static String escape(char c) {
        return Character.isLetterOrDigit(c) ? String.valueOf(c) : "\\" + c;
    }
}
