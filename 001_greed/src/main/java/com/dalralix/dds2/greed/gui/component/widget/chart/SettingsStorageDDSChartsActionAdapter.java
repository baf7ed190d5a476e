/*
 * Writes a chart's state into the client settings storage whenever the chart reports a change.
 * Every change it listens to calls the same save, which stores the whole bean, its drawings and
 * its indicator wrappers together. These changes include instruments, period, offer side,
 * indicators, drawings and scrolling. Closing the chart removes the stored bean. The constructor
 * saves at once, so a new chart is stored before its first change.
 */
package com.dalralix.dds2.greed.gui.component.widget.chart;

import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.util.List;

/**
 * Keeps a chart in the settings storage: its bean when it is made and after each change of what it shows, its
 * drawings and indicators when they change; a closed chart is taken out. Tester charts are not kept.
 */
public class SettingsStorageDDSChartsActionAdapter extends DDSChartsActionAdapter {

    private final ChartBean chartBean;
    private final ClientSettingsStorage storage;

    public SettingsStorageDDSChartsActionAdapter(ChartBean chartBean, ClientSettingsStorage storage) {
        this.chartBean = chartBean;
        this.storage = storage;
        save();
    }

    private void save() {
        if (chartBean.isHistoricalTesterChart()) {
            return;
        }
        // The controller's synchronized bean is preferred, so the saved state follows the live
        // chart; when the controller returns null, the bean given to the constructor is stored as
        // it is.
        ChartBean current = DDSChartsControllerImpl.getInstance().synchronizeAndGetChartBean(chartBean.getId());
        ChartBean bean = current == null ? chartBean : current;
        storage.saveChartBean(bean);
        // Drawings and indicators are stored under the same chart id as the bean, taken from
        // whichever bean was chosen.
        storage.saveDrawings(bean.getId(), bean.getChartObjects());
        storage.saveIndicatorWrappers(bean.getId(), bean.getIndicatorWrappers());
    }

    @Override
    public void instrumentAdded(int idx, Instrument newInstrument, DataPresentationType presentationType) {
        save();
    }

    @Override
    public void instrumentRemoved(int idx, int newCount) {
        save();
    }

    @Override
    public void instrumentChanged(int idx, Instrument newInstrument) {
        save();
    }

    @Override
    public void jForexPeriodChanged(JForexPeriod jForexPeriod) {
        save();
    }

    @Override
    public void offerSideChanged(OfferSide newOfferSide) {
        save();
    }

    @Override
    public void indicatorAdded(IndicatorWrapper indicatorWrapper, int subChartId) {
        save();
    }

    @Override
    public void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers) {
        save();
    }

    @Override
    public void drawingAdded(IChartObject drawing, boolean manualy) {
        save();
    }

    @Override
    public void drawingChanged(IChartObject drawing, boolean manualy) {
        save();
    }

    @Override
    public void drawingsRemoved(List<IChartObject> chartObjects) {
        save();
    }

    @Override
    public void timeFrameMoved(boolean isChartShiftActive, long time, int margin) {
        // Moving the time frame also triggers a full save, so each scroll writes the bean, the
        // drawings and the indicators.
        save();
    }

    @Override
    public void chartClosed(ChartBean closedChartBean) {
        if (!chartBean.isHistoricalTesterChart()) {
            // The id comes from this adapter's own bean, not from the closed bean passed in.
            storage.removeChartBean(chartBean.getId());
        }
    }
}
