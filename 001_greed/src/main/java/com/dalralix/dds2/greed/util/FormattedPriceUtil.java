package com.dalralix.dds2.greed.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Prices as text: a price with the digits it has, or with a fixed number of decimals.
 */
public final class FormattedPriceUtil {

    /** One decimal, as for a spread in pips. */
    public static final DecimalFormat PRICE_FORMAT_1 = getPriceFormat(1);

    private FormattedPriceUtil() {
    }

    /** A format with exactly scale decimals and a dot as separator. */
    public static DecimalFormat getPriceFormat(int scale) {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < scale; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** The price without trailing zeros; empty for no price. */
    public static String getFormattedPrice(BigDecimal price) {
        return price == null ? "" : price.stripTrailingZeros().toPlainString();
    }
}
