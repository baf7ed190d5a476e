// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

import com.dalralix.api.ICurrency;

import java.util.Currency;

/** The account of the platform; here only the rounding of amounts in a currency. */
public class PlatformAccountImpl {

    /** Decimal digits of the currency (JPY 0, USD 2 ...); 2 when the currency is unknown. */
    public static int getDefaultCurrencyPrecision(ICurrency currency) {
        try {
            int digits = Currency.getInstance(currency.getCurrencyCode()).getDefaultFractionDigits();
            return digits < 0 ? 2 : digits;
        } catch (IllegalArgumentException e) {
            return 2;
        }
    }
}
