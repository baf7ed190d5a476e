// Stand-in for the charts library's API chart (outside code): one open chart as strategies and plugins see it.
package com.dalralix.charts.main;

import com.dalralix.api.IChart;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.drawings.IChartObjectFactory;
import com.dalralix.api.drawings.IEntryOrderChartObject;
import com.dalralix.api.drawings.IOrderLineChartObject;
import com.dalralix.charts.drawings.OrderLineChartObject;
import com.dalralix.charts.view.swing.AbstractChartPanelView;

import java.util.List;
import java.util.function.Supplier;

/** The drawings added here are those of the chart: its view shows them, and removing takes them off again. */
class ApiChart implements IChart {
    private final List<IChartObject> drawings;
    private final AbstractChartPanelView view;
    private final Supplier<IChartTheme> theme;
    private final Supplier<Instrument> instrument;

    ApiChart(List<IChartObject> drawings, AbstractChartPanelView view, Supplier<IChartTheme> theme, Supplier<Instrument> instrument) {
        this.drawings = drawings;
        this.view = view;
        this.theme = theme;
        this.instrument = instrument;
    }

    @Override
    public IChartObject get(String key) {
        for (IChartObject drawing : drawings) {
            if (drawing.getKey().equals(key)) {
                return drawing;
            }
        }
        return null;
    }

    @Override
    public void add(IChartObject chartObject) {
        if (!drawings.contains(chartObject)) {
            drawings.add(chartObject);
        }
        view.repaint();
    }

    @Override
    public void remove(IChartObject chartObject) {
        drawings.remove(chartObject);
        view.repaint();
    }

    @Override
    public IChartObjectFactory getChartObjectFactory() {
        return new IChartObjectFactory() {
            @Override
            public IEntryOrderChartObject createEntryOrderLine(String key, double price) {
                return new OrderLineChartObject(key, price);
            }

            @Override
            public IOrderLineChartObject createStopLossLine(String key, double price) {
                return new OrderLineChartObject(key, price);
            }

            @Override
            public IOrderLineChartObject createTakeProfitLine(String key, double price) {
                return new OrderLineChartObject(key, price);
            }
        };
    }

    @Override
    public IChartTheme getTheme() {
        return theme.get();
    }

    @Override
    public void repaint() {
        view.repaint();
    }

    @Override
    public void switchPickingPriceMode(boolean on, PricePickListener listener) {
        view.setPricePickListener(on && listener != null ? price -> listener.pricePicked(price, instrument.get()) : null);
    }
}
