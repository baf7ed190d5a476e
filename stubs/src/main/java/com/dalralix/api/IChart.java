// Stand-in for the trading API of the platform (outside code): a chart, its objects and theme.
package com.dalralix.api;

import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.drawings.IChartObjectFactory;

public interface IChart {

    enum Type {
        CHANNEL, CYCLES, ELLIPSE, EXPANSION, FIBO, FIBOARC, FIBOFAN, FIBOTIMES, GANNFAN, GANNGRID, HLINE, LONG_LINE,
        OHLC_INFORMER, PERCENT, PITCHFORK, POLY_LINE, PRICEMARKER, RAY_LINE, RECTANGLE, SHORT_LINE, SIGNAL_DOWN,
        SIGNAL_UP, TEXT, TIMEMARKER, TRIANGLE, VLINE
    }

    /** Told the price and instrument the user clicked on a chart while picking a price (NaN: picking cancelled). */
    interface PricePickListener {
        void pricePicked(double price, Instrument instrument);
    }

    /** The object of the key, or null. */
    IChartObject get(String key);

    void add(IChartObject chartObject);

    void remove(IChartObject chartObject);

    IChartObjectFactory getChartObjectFactory();

    IChartTheme getTheme();

    void repaint();

    /** Turns price picking on or off; while on, a click on the chart tells the listener once. */
    void switchPickingPriceMode(boolean on, PricePickListener listener);
}
