// Stand-in for the charts library's chart template storage (outside code): a new chart bean with the settings of another.
package com.dalralix.charts.main;

import com.dalralix.charts.main.interfaces.IChartTemplateSettingsStorage;
import com.dalralix.charts.persistence.ChartBean;

public class ChartTemplateSettingsStorage implements IChartTemplateSettingsStorage {

    /** The instruments, period, side and view settings are copied; drawings, indicators and data stay with the template. */
    @Override
    public ChartBean cloneChartBean(ChartBean chartBean) {
        ChartBean clone = new ChartBean();
        clone.setId(chartBean.getId());
        clone.setInstruments(chartBean.getInstruments() == null ? null : chartBean.getInstruments().clone());
        clone.setJForexPeriod(chartBean.getJForexPeriod());
        clone.setOfferSide(chartBean.getOfferSide());
        clone.setTheme(chartBean.getTheme());
        clone.setOhlcState(chartBean.getOhlcState());
        clone.setAutoShiftActive(chartBean.getAutoShiftActiveAsBoolean());
        clone.setChartShiftInPx(chartBean.getChartShiftInPx());
        clone.setWidgetToolbarVisible(chartBean.isWidgetToolbarVisible());
        clone.setUsePeriodTimeZone(chartBean.isUsePeriodTimeZone());
        clone.setCustomTitle(chartBean.getCustomTitle());
        return clone;
    }
}
