// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JFCurrency implements ICurrency {
    private static final Map<String, JFCurrency> CURRENCIES = new ConcurrentHashMap<>();
    private final String code;

    private JFCurrency(String code) {
        this.code = code;
    }

    public static JFCurrency getInstance(String code) {
        return CURRENCIES.computeIfAbsent(code, JFCurrency::new);
    }

    @Override
    public String getCurrencyCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
