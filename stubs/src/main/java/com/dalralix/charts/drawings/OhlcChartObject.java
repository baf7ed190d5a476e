// Stand-in for the charts library's OHLC informer drawing (outside code): the price box with its colours.
package com.dalralix.charts.drawings;

import com.dalralix.api.IChart;

import java.awt.Color;

public class OhlcChartObject extends ChartObject {
    private Color fillColor;
    private float fillOpacity = 1f;

    public OhlcChartObject(String key) {
        super(key, IChart.Type.OHLC_INFORMER, new long[0], new double[0]);
    }

    public void setDefaultColor(Color color) {
        setColor(color);
    }

    public void setDefaultFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
    }
}
