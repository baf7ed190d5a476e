// Stand-in for the charts library's OHLC-box state (outside code): how the chart's price box is shown.
package com.dalralix.charts.persistence;

public enum OhlcState {
    DISABLED, ENABLED
}
