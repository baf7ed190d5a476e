// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IInstrumentGroup;

/**
 * Lists only thirteen instruments, far fewer than the platform's own enum, each with fixed
 * currencies and pip scale. fromString and fromInvertedString scan just this list, so a pair
 * missing from it gives null here, where the platform would find it.
 */
public enum Instrument {
    EURUSD("EUR", "USD", 4), GBPUSD("GBP", "USD", 4), USDJPY("USD", "JPY", 2), USDCHF("USD", "CHF", 4),
    AUDUSD("AUD", "USD", 4), USDCAD("USD", "CAD", 4), NZDUSD("NZD", "USD", 4), EURGBP("EUR", "GBP", 4),
    EURJPY("EUR", "JPY", 2), EURCHF("EUR", "CHF", 4), GBPJPY("GBP", "JPY", 2), XAUUSD("XAU", "USD", 2),
    BRENTCMDUSD("BRENT.CMD", "USD", 2);

    private final ICurrency primary;
    private final ICurrency secondary;
    private final int pipScale;

    Instrument(String primary, String secondary, int pipScale) {
        this.primary = JFCurrency.getInstance(primary);
        this.secondary = JFCurrency.getInstance(secondary);
        this.pipScale = pipScale;
    }

    public String getName() {
        return primary + "/" + secondary;
    }

    @Override
    public String toString() {
        return getName();
    }

    public int getPipScale() {
        return pipScale;
    }

    public double getPipValue() {
        return Math.pow(10, -pipScale);
    }

    /** Smallest amount in units: 1000 for currency pairs, 1 for metals and commodities. */
    public double getMinTradeAmount() {
        return this == XAUUSD || this == BRENTCMDUSD ? 1 : 1000;
    }

    public double getTradeAmountIncrement() {
        return getMinTradeAmount();
    }

    public double getAmountPerContract() {
        return 1;
    }

    public IInstrumentGroup getGroup() {
        return AvailableInstrumentProvider.INSTANCE.getGroup(this);
    }

    public boolean isExotic() {
        return AvailableInstrumentProvider.INSTANCE.isExotic(this);
    }

    public boolean isReducedExp() {
        return AvailableInstrumentProvider.INSTANCE.isReducedExposure(this);
    }

    public ICurrency getPrimaryJFCurrency() {
        return primary;
    }

    public ICurrency getSecondaryJFCurrency() {
        return secondary;
    }

    /** The instrument named like "EUR/USD", or null. */
    public static Instrument fromString(String name) {
        for (Instrument instrument : values()) {
            if (instrument.getName().equals(name)) {
                return instrument;
            }
        }
        return null;
    }

    /** The instrument whose two currencies are those of "USD/EUR" swapped, or null. */
    public static Instrument fromInvertedString(String name) {
        int slash = name == null ? -1 : name.indexOf('/');
        return slash < 0 ? null : fromString(name.substring(slash + 1) + "/" + name.substring(0, slash));
    }

    public static boolean contains(String name) {
        return fromString(name) != null;
    }
}
