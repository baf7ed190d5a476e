package com.dalralix.dds2.greed.util;

import com.dalralix.transport.common.model.type.PositionSide;

import java.math.BigDecimal;

public class PriceUtils {

    private static final BigDecimal TWENTY = new BigDecimal("20");

    public static BigDecimal calculatePlPipsFromPriceDifference(final BigDecimal priceCurr,
            final BigDecimal priceOpen, final PositionSide positionSide) {
        // Short positions profit when price falls, so the subtraction flips; any other side,
        // including null, counts as long.
        final BigDecimal differenceNotFinal = positionSide == PositionSide.SHORT ? priceOpen.subtract(priceCurr)
                : priceCurr.subtract(priceOpen);
        // Open prices up to 20 have the pip at the 4th decimal place, higher ones at the 2nd
        int trimScale = TWENTY.compareTo(priceOpen) >= 0 ? 4 : 2;
        // Example: long, open 1.2500, current 1.2512 gives 0.0012, which becomes 12 pips.
        final BigDecimal resultNotFinal = differenceNotFinal.movePointRight(trimScale).stripTrailingZeros();
        return resultNotFinal;
    }

}
