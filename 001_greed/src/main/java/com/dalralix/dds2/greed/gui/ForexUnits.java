/*
 * Defines the three units that currency-pair amounts can be entered in: MILLIONS, THOUSANDS and
 * UNITS. Each has its lot in base currency units, default amount choices, step, precision, formats
 * and the suffix used in descriptions. The minimum amount is kept as 1,000 base units and turned
 * into each unit by dividing by its lot, while the maximum is left to AmountUnits. VALUES lists
 * the three from the largest lot to the smallest.
 */
package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

/**
 * IAmountUnits for currency pairs: millions, thousands or single units of the base currency. The
 * smallest amount is 1,000 units.
 */
public final class ForexUnits extends AmountUnits {

    private static final BigDecimal MIN_AMOUNT = BigDecimal.valueOf(1000L);

    private static final BigDecimal[] MILLIONS_DEFAULT_AMOUNTS = new BigDecimal[]
        { new BigDecimal("0.001"), new BigDecimal("0.01"), new BigDecimal("0.1"), new BigDecimal("0.5"), BigDecimal.ONE,
            BigDecimal.valueOf(2), BigDecimal.valueOf(5), BigDecimal.valueOf(10) };

    private static final BigDecimal[] THOUSANDS_DEFAULT_AMOUNTS = new BigDecimal[]
        { BigDecimal.ONE, BigDecimal.valueOf(10), BigDecimal.valueOf(100), BigDecimal.valueOf(500), BigDecimal.valueOf(1000),
            BigDecimal.valueOf(2000), BigDecimal.valueOf(5000), BigDecimal.valueOf(10000) };

    private static final BigDecimal[] UNITS_DEFAULT_AMOUNTS = new BigDecimal[]
        { BigDecimal.valueOf(1000), BigDecimal.valueOf(10000), BigDecimal.valueOf(100000), BigDecimal.valueOf(500000),
            BigDecimal.valueOf(1000000) };

    /**
     * With a lot of 1,000,000, the step 0.001 is 1,000 base units, and six fraction digits let a
     * single base unit (0.000001) be written in millions.
     */
    public static final ForexUnits MILLIONS = new ForexUnits("preferences.instruments.amount.millions",
        "label.amount.millions", "label.total.amount.millions", MILLIONS_DEFAULT_AMOUNTS,
        BigDecimal.valueOf(1_000_000L), new BigDecimal("0.001"), BigDecimal.valueOf(6), ",##0.######", ",##0.###", "M");

    public static final ForexUnits THOUSANDS = new ForexUnits("preferences.instruments.amount.thousands",
        "label.amount.thousands", "label.total.amount.thousands", THOUSANDS_DEFAULT_AMOUNTS,
        BigDecimal.valueOf(1000L), BigDecimal.ONE, BigDecimal.valueOf(3), ",##0.###", ",##0.#", "K");

    public static final ForexUnits UNITS = new ForexUnits("preferences.instruments.amount.units",
        "label.amount.units", "label.total.amount.units", UNITS_DEFAULT_AMOUNTS,
        BigDecimal.ONE, BigDecimal.valueOf(1000L), BigDecimal.ZERO, ",###", ",###", "");

    public static final ForexUnits[] VALUES = new ForexUnits[] { MILLIONS, THOUSANDS, UNITS };

    public ForexUnits(String key, String labelKey, String totalLabelKey, BigDecimal[] defaultAmounts, BigDecimal lot,
        BigDecimal amountStepSize, BigDecimal amountPrecision, String formatPattern, String shortFormatPattern, String description) {
        // The name passed up puts the class name before the key, so it differs from the same key
        // in the other unit classes.
        super(ForexUnits.class.getSimpleName() + key, key, labelKey, totalLabelKey, BigDecimal.valueOf(1_000_000L),
            BigDecimal.valueOf(50_000_000L), defaultAmounts, lot, amountStepSize, amountPrecision, formatPattern,
            shortFormatPattern, description);
    }

    @Override
    public BigDecimal getMinAmountLimit() {
        // MILLIONS gives 1000 / 1000000 = 0.001, THOUSANDS gives 1000 / 1000 = 1, and UNITS gives
        // 1000 / 1 = 1000, each equal to that unit's step size.
        return MIN_AMOUNT.divide(lot);
    }
}
