// Stand-in for the trading API of the platform (outside code): a chart colour theme; only its name is used so far.
package com.dalralix.api.chart;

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

    String getName();
}
