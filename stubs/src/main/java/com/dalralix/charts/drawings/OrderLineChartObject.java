// Stand-in for the charts library's order lines (outside code): a horizontal line at an order price with a label.
package com.dalralix.charts.drawings;

import com.dalralix.api.IChart;
import com.dalralix.api.drawings.IEntryOrderChartObject;

import java.awt.Color;

/** An entry, stop loss or take profit line; entry lines also keep their direction and slippage band. */
public class OrderLineChartObject extends ChartObject implements IEntryOrderChartObject {
    private Color foreground;
    private Color background;
    private String[] info = new String[0];
    private boolean isLong;
    private double slippage = Double.NaN;

    public OrderLineChartObject(String key, double price) {
        super(key, IChart.Type.PRICEMARKER, new long[] {0}, new double[] {price});
    }

    public double getPrice() {
        return getPrices()[0];
    }

    @Override
    public void setForegroundColor(Color color) {
        foreground = color;
    }

    @Override
    public void setBackgroundColor(Color color) {
        background = color;
    }

    @Override
    public void setInfo(String... info) {
        this.info = info == null ? new String[0] : info;
    }

    /** The label: the info parts joined by spaces. */
    public String getLabel() {
        return String.join(" ", info);
    }

    @Override
    public void setLong(boolean isLong) {
        this.isLong = isLong;
    }

    @Override
    public void setSlippage(double slippage) {
        this.slippage = slippage;
    }
}
