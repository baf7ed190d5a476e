package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;

import java.math.BigDecimal;

/**
 * Texts of order messages for confirmations and warnings.
 */
public final class OrderMessageUtils {

    private static final BigDecimal MILLION = BigDecimal.valueOf(1000000);

    private OrderMessageUtils() {
    }

    /** The order's amount as the warnings show it; see getAmountPreviewInfo. */
    public static String getAmountPreviewInfoValue(OrderMessage order) {
        return getAmountPreviewInfo(order.getAmount(), Instrument.fromString(order.getInstrument()));
    }

    /**
     * An amount in units as shown to the user: contracts of a CFD and units of a metal as they
     * are, currency pairs in millions; for example 150000 EUR/USD gives "0.15". Null gives "".
     */
    public static String getAmountPreviewInfo(BigDecimal amountInUnits, Instrument instrument) {
        if (amountInUnits == null) {
            return "";
        }
        if (InstrumentUtils.isCfd(instrument) || InstrumentUtils.isMetal(instrument)) {
            return amountInUnits.stripTrailingZeros().toPlainString();
        }
        return amountInUnits.divide(MILLION).stripTrailingZeros().toPlainString();
    }
}
