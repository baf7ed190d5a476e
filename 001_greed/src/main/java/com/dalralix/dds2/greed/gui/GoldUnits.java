/*
 * Defines the two units that gold amounts can be entered in: THOUSANDS (lot 1000 ounces) and
 * OUNCES (lot 1). It overrides both amount limits, which are fixed in ounces at 1 and 10,000,000
 * and divided by the unit's lot. VALUES lists both units.
 */
package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

/**
 * IAmountUnits for gold: thousands of ounces or ounces. The smallest amount is 1 ounce.
 */
public final class GoldUnits extends AmountUnits {

    private static final BigDecimal[] THOUSANDS_DEFAULT_AMOUNTS = new BigDecimal[]
        { new BigDecimal("0.001"), new BigDecimal("0.01"), new BigDecimal("0.1"), BigDecimal.ONE, BigDecimal.valueOf(10) };

    private static final BigDecimal[] OUNCES_DEFAULT_AMOUNTS = new BigDecimal[]
        { BigDecimal.ONE, BigDecimal.valueOf(2), BigDecimal.valueOf(5), BigDecimal.valueOf(10), BigDecimal.valueOf(50),
            BigDecimal.valueOf(100) };

    /**
     * A step of 0.001 thousands is one ounce, the same as the minimum, and three fraction digits
     * keep amounts in whole ounces.
     */
    public static final GoldUnits THOUSANDS = new GoldUnits("preferences.instruments.amount.metal.thousands",
        "label.amount.xau.thousand", "label.total.amount.thousands", THOUSANDS_DEFAULT_AMOUNTS,
        BigDecimal.valueOf(1000), new BigDecimal("0.001"), BigDecimal.valueOf(3), ",###.###", ",###.##", "K");

    public static final GoldUnits OUNCES = new GoldUnits("preferences.instruments.amount.metal.units",
        "label.amount.xau.ounces", "label.total.amount.ounces", OUNCES_DEFAULT_AMOUNTS,
        BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ZERO, ",###", ",###", "");

    public static final GoldUnits[] VALUES = new GoldUnits[] { THOUSANDS, OUNCES };

    public GoldUnits(String key, String labelKey, String totalLabelKey, BigDecimal[] defaultAmounts, BigDecimal lot,
        BigDecimal amountStepSize, BigDecimal amountPrecision, String formatPattern, String shortFormatPattern, String description) {
        super(GoldUnits.class.getSimpleName() + key, key, labelKey, totalLabelKey, BigDecimal.ONE,
            BigDecimal.valueOf(10000), defaultAmounts, lot, amountStepSize, amountPrecision, formatPattern,
            shortFormatPattern, description);
    }

    @Override
    public BigDecimal getMinAmountLimit() {
        // THOUSANDS gives 1 / 1000 = 0.001 and OUNCES gives 1 / 1 = 1. The quotient must
        // terminate, or divide throws ArithmeticException.
        return BigDecimal.ONE.divide(lot);
    }

    @Override
    public BigDecimal getMaxAmountLimit() {
        // THOUSANDS gives 10000000 / 1000 = 10000, and OUNCES gives 10,000,000.
        return BigDecimal.valueOf(10000000).divide(lot);
    }
}
