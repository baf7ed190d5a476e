package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

/**
 * IAmountUnits for contracts.
 *
 */
public final class CfdUnits extends AmountUnits {

    /**
     * Preset contract counts. The CONTRACTS unit uses a lot of 1, a step of 1 and a precision of
     * 0. Its ",###" pattern groups thousands with no fraction part, and its empty description adds
     * no suffix to extended amounts.
     */
    private static final BigDecimal[] CONTRACTS_DEFAULT_AMOUNTS = new BigDecimal[]
            {
                    BigDecimal.valueOf(1L),
                    BigDecimal.valueOf(2L),
                    BigDecimal.valueOf(3L),
                    BigDecimal.valueOf(4L),
                    BigDecimal.valueOf(5L),
                    BigDecimal.valueOf(10L),
                    BigDecimal.valueOf(20L),
                    BigDecimal.valueOf(30L),
                    BigDecimal.valueOf(50L),
                    BigDecimal.valueOf(100L)
            };

    /**
     * Contracts
     */
    public static final CfdUnits CONTRACTS = new CfdUnits(
            "preferences.instruments.amount.contracts",
            "label.amount.cfd.contracts",
            "label.total.amount.contracts",
            CONTRACTS_DEFAULT_AMOUNTS,
            BigDecimal.ONE,
            BigDecimal.ONE,
            BigDecimal.ZERO,
            ",###",
            ",###",
            "");

    /**
     * Values of specific AmountUnits
     */
    public static final CfdUnits[] VALUES = new CfdUnits[]{
            CONTRACTS
    };

    /**
     * Constructs a new instance of AmountUnits for contracts
     *
     * @param key                Key of the AmountUnits title from dictionary file
     * @param labelKey           Key of the AmountUnits label from dictionary file
     * @param totalLabelKey      Key of the total AmountUnits label from dictionary file
     * @param defaultAmounts     The array of predefined amounts
     * @param lot                Amount of base AmountUnits
     * @param amountStepSize     Amount step size of AmountUnits
     * @param amountPrecision    Amount precision digits
     * @param formatPattern      Format pattern for amount
     * @param shortFormatPattern Short format pattern for amount
     * @param description        Description or name from dictionary file
     */
    public CfdUnits(final String key,
                    final String labelKey,
                    final String totalLabelKey,
                    final BigDecimal[] defaultAmounts,
                    final BigDecimal lot,
                    final BigDecimal amountStepSize,
                    final BigDecimal amountPrecision,
                    final String formatPattern,
                    final String shortFormatPattern,
                    final String description) {
        // The name is the class simple name joined to the key, for example
        // "CfdUnitspreferences.instruments.amount.contracts", and valueOf matches on this. Default
        // amount 1 and default max 1000 are fixed for every contract unit.
        super(CfdUnits.class.getSimpleName() + key,
                key,
                labelKey,
                totalLabelKey,
                BigDecimal.ONE,
                BigDecimal.valueOf(1000L),
                defaultAmounts,
                lot,
                amountStepSize,
                amountPrecision,
                formatPattern,
                shortFormatPattern,
                description);
    }

    @Override
    public BigDecimal getMinAmountLimit() {
        // The minimum is one unit expressed in lots. With a lot of 1 it is 1. It throws
        // ArithmeticException when 1 / lot does not terminate.
        return BigDecimal.ONE.divide(lot);
    }

    @Override
    public BigDecimal getMaxAmountLimit() {
        // This replaces the base limit, so contest mode does not lower it. With a lot of 1 the
        // limit is 10,000,000.
        return BigDecimal.valueOf(10000000L).divide(lot);
    }

}
