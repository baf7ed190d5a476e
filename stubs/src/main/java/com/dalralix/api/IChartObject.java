// Stand-in for the trading API of the platform (outside code): a drawing on a chart.
package com.dalralix.api;

import java.awt.Color;

public interface IChartObject {
    String getKey();

    IChart.Type getType();

    Color getColor();

    void setColor(Color color);

    /** Moves the object's anchor to the time and price; a time of 0 keeps the time. */
    void move(long time, double price);

    /** The one listener told of user changes; null removes it. */
    void setChartObjectListener(ChartObjectListener listener);
}
