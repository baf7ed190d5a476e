// Stand-in for the charts library's chart layers (outside code): the parts of a chart that can be shown or hidden.
package com.dalralix.charts.main.interfaces;

public enum ChartLayer {
    PRICES, INDICATORS, DRAWINGS, ORDERS, GRID
}
