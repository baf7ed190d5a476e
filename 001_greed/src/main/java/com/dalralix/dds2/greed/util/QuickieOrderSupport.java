/*
 * Contract for placing a quick order on an instrument and side, exposing amount and slippage.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds3.transport.msg.types.OrderSide;

import java.math.BigDecimal;

public interface QuickieOrderSupport {
    void quickieOrder(String instrument, OrderSide side);

    BigDecimal getAmount();

    String getSlippageAmount();
}
