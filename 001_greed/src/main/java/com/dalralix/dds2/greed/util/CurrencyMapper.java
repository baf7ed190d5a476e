/*
 * Maps seven fixed currencies to the locale used when presenting them; the table is filled once in
 * the static initializer and then only read through the static lookup.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.ICurrency;
import com.dalralix.api.JFCurrency;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyMapper {
    private static final Map<ICurrency, Locale> map;

    static {
        map = new HashMap<ICurrency, Locale>();
        map.put(JFCurrency.getInstance("USD"), Locale.US);
        map.put(JFCurrency.getInstance("CHF"), new Locale("fr", "CH"));
        map.put(JFCurrency.getInstance("EUR"), new Locale("de", "DE"));
        map.put(JFCurrency.getInstance("GBP"), Locale.UK);
        map.put(JFCurrency.getInstance("JPY"), Locale.JAPANESE);
        map.put(JFCurrency.getInstance("AUD"), new Locale("en", "AU"));
        map.put(JFCurrency.getInstance("CAD"), Locale.CANADA);
    }

    /**
     * Returns null for any currency outside the seven keys; the HashMap lookup matches keys by the
     * equals and hashCode of the ICurrency instances that JFCurrency.getInstance returned.
     */
    public static Locale getLocaleByCurrency(ICurrency currency) {
        return map.get(currency);
    }
}
