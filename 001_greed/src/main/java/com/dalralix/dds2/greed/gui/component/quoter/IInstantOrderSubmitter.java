/*
 * Contract for placing an immediate order for an instrument on a given side.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.types.OrderSide;

public interface IInstantOrderSubmitter {
    void quickieOrder(Instrument instrument, OrderSide orderSide);
}
