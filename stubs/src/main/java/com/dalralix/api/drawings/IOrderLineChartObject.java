// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.drawings;

import com.dalralix.api.IChartObject;

import java.awt.Color;

/** A horizontal line that shows an order price (entry, stop loss or take profit) with a label. */
public interface IOrderLineChartObject extends IChartObject {
    void setForegroundColor(Color color);
    void setBackgroundColor(Color color);
    /** Text parts shown on the line's label. */
    void setInfo(String... info);
}
