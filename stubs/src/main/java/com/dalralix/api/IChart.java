// Stand-in for the trading API of the platform (outside code): a chart; only the chart object kinds are used so far.
package com.dalralix.api;

public interface IChart {

    enum Type {
        CHANNEL, CYCLES, ELLIPSE, EXPANSION, FIBO, FIBOARC, FIBOFAN, FIBOTIMES, GANNFAN, GANNGRID, HLINE, LONG_LINE,
        OHLC_INFORMER, PERCENT, PITCHFORK, POLY_LINE, PRICEMARKER, RAY_LINE, RECTANGLE, SHORT_LINE, SIGNAL_DOWN,
        SIGNAL_UP, TEXT, TIMEMARKER, TRIANGLE, VLINE
    }
}
