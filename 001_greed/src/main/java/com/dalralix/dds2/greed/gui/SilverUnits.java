/*
 * Defines two fixed silver amount unit sets, thousands and ounces, each holding a preference key,
 * label keys, preset amounts, lot, step size, precision and display patterns. Both pass these to
 * AmountUnits through one constructor. The min and max getters divide fixed bounds by the
 * instance's lot, so the same bounds scale with the unit.
 */
package com.dalralix.dds2.greed.gui;

import java.math.BigDecimal;

public final class SilverUnits extends AmountUnits {

    //--------------------------------------------------------------------------------------------------
    // Static data members
    //--------------------------------------------------------------------------------------------------

    protected static final BigDecimal[] THOUSANDS_DEFAULT_AMOUNTS = new BigDecimal[] //
        { BigDecimal.valueOf(50),//
            BigDecimal.valueOf(100),//
            BigDecimal.valueOf(200),//
            BigDecimal.valueOf(300),//
            BigDecimal.valueOf(400),//
            BigDecimal.valueOf(500),//
            BigDecimal.valueOf(1000),//
            BigDecimal.valueOf(2000),//
            BigDecimal.valueOf(3000),//
            BigDecimal.valueOf(5000),//
            BigDecimal.valueOf(10000)//
        };

    /**
     * This array, like the thousands array, sits above the instances that use it because static
     * fields initialize in textual order, and an array declared later would still be null when the
     * constructor ran.
     */
    protected static final BigDecimal[] OUNCES_DEFAULT_AMOUNTS = new BigDecimal[] //
        { BigDecimal.valueOf(50),//
            BigDecimal.valueOf(60),//
            BigDecimal.valueOf(70),//
            BigDecimal.valueOf(100),//
            BigDecimal.valueOf(200),//
            BigDecimal.valueOf(300),//
            BigDecimal.valueOf(500),//
            BigDecimal.valueOf(1000)//
        };

    /**
     * A lot of 1000 with step 0.001 and precision 3 gives amounts three decimals, matching the
     * three fractional digits of the full pattern; the short pattern shows two.
     */
    public static final SilverUnits THOUSANDS = new SilverUnits("preferences.instruments.amount.metal.thousands",
                                                                "label.amount.xag.thousand",
                                                                "label.total.amount.thousands", THOUSANDS_DEFAULT_AMOUNTS,
                                                                BigDecimal.valueOf(1000),//
                                                                BigDecimal.valueOf(0.001),//
                                                                BigDecimal.valueOf(3),//
                                                                ",###.###",//
                                                                ",###.##",//
                                                                "K");

    /**
     * A lot and step of one with zero precision keep ounce amounts whole, and the description has
     * no suffix.
     */
    public static final SilverUnits OUNCES = new SilverUnits("preferences.instruments.amount.metal.units",
                                                             "label.amount.xag.ounces",
                                                             "label.total.amount.ounces", OUNCES_DEFAULT_AMOUNTS,
                                                             BigDecimal.ONE,//
                                                             BigDecimal.ONE,//
                                                             BigDecimal.ZERO,//
                                                             ",###", //
                                                             ",###",//
                                                             "");

    /**
     * Holds both instances in order, and must stay below them so it holds no nulls.
     */
    public static final SilverUnits[] VALUES = new SilverUnits[] //
        { THOUSANDS, OUNCES };
    //--------------------------------------------------------------------------------------------------
    // Ctors
    //--------------------------------------------------------------------------------------------------  

    public SilverUnits( String key, String labelKey, String totalLabelKey,
                        BigDecimal[] defaultAmounts,
                        BigDecimal lot,
                        BigDecimal amountStepSize,
                        BigDecimal amountPrecision,
                        String formatPattern,
                        String shortFormatPattern,
                        String description) {

        // The identifier joins the simple class name with the key, so each instance gets a
        // distinct one; 50 and 250000 go up as base limits, while the getters below compute their
        // own.
        super(SilverUnits.class.getSimpleName() + key, key, labelKey, totalLabelKey,
              BigDecimal.valueOf(50), BigDecimal.valueOf(250000),
              defaultAmounts, lot, amountStepSize, amountPrecision,
              formatPattern, shortFormatPattern, description);
    }

    //--------------------------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------------------------          

    @Override
    public BigDecimal getMinAmountLimit() {
        // Gives 0.05 for THOUSANDS (50 / 1000) and 50 for OUNCES; divide without a MathContext
        // throws ArithmeticException if a lot made the quotient non-terminating.
        return BigDecimal.valueOf(50).divide(lot);
    }

    @Override
    public BigDecimal getMaxAmountLimit() {
        // Gives 10000 for THOUSANDS (10000000 / 1000) and 10000000 for OUNCES.
        return BigDecimal.valueOf(10000000).divide(lot);
    }
}
