// Stand-in for the trading API of the platform (outside code): a chart colour theme, its name and colours.
package com.dalralix.api.chart;

import java.awt.Color;

public interface IChartTheme {

    enum Predefined {
        RED_GREEN_ON_WHITE("Red-green on white"),
        RED_GREEN_ON_BLACK("Red-green on black"),
        RED_GREEN_ON_DARK_BLUE("Red-green on dark blue");

        private final String name;

        Predefined(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The parts of a chart that a theme colours. */
    enum ColoredElement {
        BACKGROUND, AXIS_LABEL_FOREGROUND, CANDLE_BULL, CANDLE_BEAR, OHLC, OHLC_BACKGROUND, SECOND_INSTRUMENT,
        THIRD_INSTRUMENT, FOURTH_INSTRUMENT, FIFTH_INSTRUMENT, ORDER_BUY_LIMIT, ORDER_BUY_STOP, ORDER_BUY_STOP_LOSS,
        ORDER_BUY_TAKE_PROFIT, ORDER_SELL_LIMIT, ORDER_SELL_STOP, ORDER_SELL_STOP_LOSS, ORDER_SELL_TAKE_PROFIT
    }

    String getName();

    Color getColor(ColoredElement element);

    /** A copy that can be changed without changing this theme. */
    IChartTheme clone();
}
