// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.drawings;

/** The entry line of an order, with its direction and a slippage band (NaN: none). */
public interface IEntryOrderChartObject extends IOrderLineChartObject {
    void setLong(boolean isLong);
    void setSlippage(double slippage);
}
