// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public interface JFUtils {
    BigDecimal convertProfitLoss(BigDecimal profitLoss, ICurrency from, ICurrency to, int scale);
    DecimalFormat getLocalizedDecimalFormat();
    String getFormattedAmount(BigDecimal amount, Instrument instrument);
}
