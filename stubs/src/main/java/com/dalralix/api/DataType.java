// Stand-in for the trading API of the platform (outside code): kinds of chart data.
package com.dalralix.api;

public enum DataType {
    TICKS,
    TIME_PERIOD_AGGREGATION,
    PRICE_RANGE_AGGREGATION,
    POINT_AND_FIGURE,
    TICK_BAR,
    RENKO,
    LINE_BREAK,
    KAGI;

    /** How the data of a chart is drawn. */
    public enum DataPresentationType {
        CANDLE, BAR, LINE
    }
}
