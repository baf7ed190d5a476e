package com.dalralix.dds2.greed.util;

import com.dalralix.api.ICurrency;
import com.dalralix.api.JFCurrency;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the currency converters, with the major currencies.
 */
public abstract class AbstractCurrencyConverter {

    private static final String[] MAJORS = {"USD", "EUR", "GBP", "JPY", "CHF", "AUD", "CAD", "NZD"};

    protected AbstractCurrencyConverter() {
    }

    /** The eight major currencies, the US dollar first. */
    public static Set<ICurrency> getMajors() {
        Set<ICurrency> majors = new LinkedHashSet<>();
        for (String code : MAJORS) {
            majors.add(JFCurrency.getInstance(code));
        }
        return majors;
    }
}
