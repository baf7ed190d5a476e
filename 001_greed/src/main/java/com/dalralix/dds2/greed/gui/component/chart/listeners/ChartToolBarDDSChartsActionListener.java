/*
 * Answers each instrument, period or side change of a chart by reapplying the toolbar's own bean
 * to the toolbar, so the event arguments themselves are never read.
 */
package com.dalralix.dds2.greed.gui.component.chart.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.dds2.greed.gui.component.chart.toolbar.ChartToolBar;

import javax.swing.SwingUtilities;

/**
 * Shows on a chart's toolbar the instrument, period and side that the chart changed to.
 */
public class ChartToolBarDDSChartsActionListener extends DDSChartsActionAdapter {

    private final ChartToolBar chartToolBar;

    public ChartToolBarDDSChartsActionListener(ChartToolBar chartToolBar) {
        this.chartToolBar = chartToolBar;
    }

    private void refresh() {
        // Swing components must be changed on the event dispatch thread, so calls from other
        // threads are queued with invokeLater while calls on that thread refresh at once; the bean
        // is read when the refresh actually runs.
        if (SwingUtilities.isEventDispatchThread()) {
            chartToolBar.applyChartBean(chartToolBar.getChartBean());
        } else {
            SwingUtilities.invokeLater(() -> chartToolBar.applyChartBean(chartToolBar.getChartBean()));
        }
    }

    @Override
    public void instrumentChanged(int idx, Instrument newInstrument) {
        refresh();
    }

    @Override
    public void jForexPeriodChanged(JForexPeriod jForexPeriod) {
        refresh();
    }

    @Override
    public void offerSideChanged(OfferSide newOfferSide) {
        refresh();
    }
}
