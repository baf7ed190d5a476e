/*
 * Defines the single crypto amount unit, COINS, counted in whole coins (lot 1) with a step and
 * precision of a thousandth. The shared behaviour comes from AmountUnits. This class fixes the
 * constants and overrides both amount limits, each got by dividing a fixed bound in coins by the
 * unit's lot.
 */
package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

/**
 * IAmountUnits for crypto currencies: coins, down to a thousandth of a coin.
 */
public final class CryptoUnits extends AmountUnits {

    private static final BigDecimal MIN_AMOUNT = new BigDecimal("0.001");

    private static final BigDecimal[] COINS_DEFAULT_AMOUNTS = new BigDecimal[]
        { new BigDecimal("0.001"), new BigDecimal("0.01"), new BigDecimal("0.1"), BigDecimal.ONE, BigDecimal.valueOf(5),
            BigDecimal.valueOf(10) };

    public static final CryptoUnits COINS = new CryptoUnits("preferences.instruments.amount.crypto.coins",
        "label.amount.crypto.coins", "label.total.amount.coins", COINS_DEFAULT_AMOUNTS,
        BigDecimal.ONE, new BigDecimal("0.001"), BigDecimal.valueOf(3), ",##0.###", ",##0.###", "");

    public static final CryptoUnits[] VALUES = new CryptoUnits[] { COINS };

    public CryptoUnits(String key, String labelKey, String totalLabelKey, BigDecimal[] defaultAmounts, BigDecimal lot,
        BigDecimal amountStepSize, BigDecimal amountPrecision, String formatPattern, String shortFormatPattern, String description) {
        super(CryptoUnits.class.getSimpleName() + key, key, labelKey, totalLabelKey, new BigDecimal("0.01"),
            BigDecimal.valueOf(100), defaultAmounts, lot, amountStepSize, amountPrecision, formatPattern,
            shortFormatPattern, description);
    }

    @Override
    public BigDecimal getMinAmountLimit() {
        // For COINS this is 0.001 / 1 = 0.001. A divide without a MathContext throws
        // ArithmeticException on a zero lot or on a quotient that does not terminate.
        return MIN_AMOUNT.divide(lot);
    }

    @Override
    public BigDecimal getMaxAmountLimit() {
        // 1000 / 1 gives COINS an upper limit of 1000 coins.
        return BigDecimal.valueOf(1000).divide(lot);
    }
}
