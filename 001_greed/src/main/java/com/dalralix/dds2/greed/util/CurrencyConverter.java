package com.dalralix.dds2.greed.util;

import com.dalralix.api.ICurrency;
import com.dalralix.api.Instrument;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The instruments whose prices convert one currency into another.
 */
public final class CurrencyConverter extends AbstractCurrencyConverter {

    private CurrencyConverter() {
    }

    /**
     * The instrument that pairs the two currencies, in either order; else two instruments that
     * pair each of them with one third currency; empty when the currencies are equal or no such
     * instruments exist.
     */
    public static Set<Instrument> getConversionDeps(ICurrency from, ICurrency to) {
        if (from == null || to == null || from.equals(to)) {
            return Collections.emptySet();
        }
        Instrument direct = pair(from, to);
        if (direct != null) {
            return Collections.singleton(direct);
        }
        for (Instrument instrument : Instrument.values()) {
            ICurrency third = null;
            if (instrument.getPrimaryJFCurrency().equals(from)) {
                third = instrument.getSecondaryJFCurrency();
            } else if (instrument.getSecondaryJFCurrency().equals(from)) {
                third = instrument.getPrimaryJFCurrency();
            }
            Instrument second = third == null ? null : pair(third, to);
            if (second != null) {
                Set<Instrument> deps = new HashSet<>();
                deps.add(instrument);
                deps.add(second);
                return deps;
            }
        }
        return Collections.emptySet();
    }

    private static Instrument pair(ICurrency a, ICurrency b) {
        for (Instrument instrument : Instrument.values()) {
            if ((instrument.getPrimaryJFCurrency().equals(a) && instrument.getSecondaryJFCurrency().equals(b))
                || (instrument.getPrimaryJFCurrency().equals(b) && instrument.getSecondaryJFCurrency().equals(a))) {
                return instrument;
            }
        }
        return null;
    }
}
