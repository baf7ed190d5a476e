// Stand-in for the charts library's strategy-tester settings bean (outside code): the settings of a tester panel.
package com.dalralix.charts.persistence;

import java.util.Properties;

public class StrategyTestBean {
    private final Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }
}
