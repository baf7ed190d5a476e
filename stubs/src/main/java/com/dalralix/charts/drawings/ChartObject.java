// Stand-in for the charts library's drawing base (outside code): kind, key, colour and anchor points of a drawing.
package com.dalralix.charts.drawings;

import com.dalralix.api.ChartObjectListener;
import com.dalralix.api.IChart;
import com.dalralix.api.IChartObject;

import java.awt.Color;

public class ChartObject implements IChartObject {
    private final String key;
    private final IChart.Type type;
    private final long[] times;
    private final double[] prices;
    private Color color = Color.BLUE;
    private boolean global;
    private ChartObjectListener listener;

    public ChartObject(String key, IChart.Type type, long[] times, double[] prices) {
        this.key = key;
        this.type = type;
        this.times = times;
        this.prices = prices;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public IChart.Type getType() {
        return type;
    }

    /** The times of the anchor points. */
    public long[] getTimes() {
        return times;
    }

    /** The prices of the anchor points. */
    public double[] getPrices() {
        return prices;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    /** Shifts every anchor point so that the first one lands on the time (0: time kept) and price. */
    @Override
    public void move(long time, double price) {
        if (times == null || times.length == 0) {
            return;
        }
        long dt = time == 0 ? 0 : time - times[0];
        double dp = price - prices[0];
        for (int i = 0; i < times.length; i++) {
            times[i] += dt;
            prices[i] += dp;
        }
    }

    @Override
    public void setChartObjectListener(ChartObjectListener listener) {
        this.listener = listener;
    }

    /** True when the drawing is shown on every chart of its instrument. */
    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    /** True when every anchor point has a time and a finite price. */
    public boolean checkCoordinates() {
        if (times == null || prices == null || times.length != prices.length) {
            return false;
        }
        for (int i = 0; i < times.length; i++) {
            if (times[i] <= 0 || Double.isNaN(prices[i]) || Double.isInfinite(prices[i])) {
                return false;
            }
        }
        return true;
    }
}
