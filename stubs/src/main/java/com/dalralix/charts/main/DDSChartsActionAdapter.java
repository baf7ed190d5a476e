// Stand-in for the charts library's chart event adapter (outside code): empty callbacks to override, bean converters.
package com.dalralix.charts.main;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.charts.main.interfaces.DDSChartsActionListener;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.charts.persistence.LastUsedIndicatorBean;

import java.security.InvalidParameterException;
import java.util.List;

public abstract class DDSChartsActionAdapter implements DDSChartsActionListener {

    /** The first instrument, the period and the side of a chart, to open the next chart with. */
    public static LastUsedChartBean convertToLastUsedChartBean(ChartBean chartBean) {
        LastUsedChartBean bean = new LastUsedChartBean();
        Instrument[] instruments = chartBean.getInstruments();
        bean.setInstrument(instruments == null || instruments.length == 0 ? null : instruments[0]);
        bean.setJForexPeriod(chartBean.getJForexPeriod());
        bean.setOfferSide(chartBean.getOfferSide());
        return bean;
    }

    /** A new chart of the instrument, with the period and side last used, under a new chart id. */
    public static ChartBean convertToChartBean(LastUsedChartBean lastUsedChartBean, Instrument instrument) {
        return new ChartBean(IdManager.getInstance().getNextChartId(), instrument, lastUsedChartBean.getJForexPeriod(),
                lastUsedChartBean.getOfferSide());
    }

    /** A new indicator with the last-used settings; a bean without a name cannot be converted. */
    public static IndicatorWrapper convertToIndicatorWraper(LastUsedIndicatorBean bean, Integer chartPanelId) {
        if (bean.getName() == null) {
            throw new InvalidParameterException("No indicator name for chart " + chartPanelId);
        }
        return new IndicatorWrapper(IdManager.getInstance().getNextId(), bean.getName());
    }

    /** The name of an indicator, to add it the next time as it was. */
    public static LastUsedIndicatorBean convertToLastUsedIndicatorBean(IndicatorWrapper indicatorWrapper) {
        LastUsedIndicatorBean bean = new LastUsedIndicatorBean();
        bean.setName(indicatorWrapper.getName());
        return bean;
    }

    @Override
    public void indicatorCreated(IndicatorWrapper indicatorWrapper, int chartPanelId) {
    }

    @Override
    public void indicatorAdded(IndicatorWrapper indicatorWrapper, int subChartId) {
    }

    @Override
    public void indicatorChanged(IndicatorWrapper indicatorWrapper, int subChartId) {
    }

    @Override
    public void indicatorChanged(IndicatorWrapper indicatorWrapper, int subPanelId, boolean manually) {
    }

    @Override
    public void indicatorRemoved(IndicatorWrapper indicatorWrapper) {
    }

    @Override
    public void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers) {
    }

    @Override
    public void chartObjectCreatedForNewDrawing(IChartObject chartObject) {
    }

    @Override
    public void drawingAdded(IChartObject drawing, boolean manualy) {
    }

    @Override
    public void drawingAdded(int indicatorId, IChartObject drawing, boolean manualy) {
    }

    @Override
    public void drawingChanged(IChartObject drawing, boolean manualy) {
    }

    @Override
    public void drawingRemoved(IChartObject drawing) {
    }

    @Override
    public void drawingRemoved(int indicatorId, IChartObject drawing) {
    }

    @Override
    public void drawingsRemoved(List<IChartObject> chartObjects) {
    }

    @Override
    public void indicatorPanelDrawingChanged(int indicatorId, IChartObject drawing, boolean manualy) {
    }

    @Override
    public void instrumentAdded(int idx, Instrument newInstrument, DataPresentationType presentationType) {
    }

    @Override
    public void instrumentRemoved(int idx, int newCount) {
    }

    @Override
    public void instrumentPresentationTypeChanged(int idx, DataPresentationType newType) {
    }

    @Override
    public void instrumentChanged(int idx, Instrument newInstrument) {
    }

    @Override
    public void periodChanged(Period newPeriod) {
    }

    @Override
    public void dataTypeChanged(DataType dataType) {
    }

    @Override
    public void priceRangeChanged(PriceRange priceRange) {
    }

    @Override
    public void jForexPeriodChanged(JForexPeriod jForexPeriod) {
    }

    @Override
    public void offerSideChanged(OfferSide newOfferSide) {
    }

    @Override
    public void candleTypeChanged(DataPresentationType selectedCandleType) {
    }

    @Override
    public void tickTypeChanged(DataPresentationType selectedTickType) {
    }

    @Override
    public void priceRangesPresentationTypeChanged(DataPresentationType priceRangesPresentationType) {
    }

    @Override
    public void pointAndFigurePresentationTypeChanged(DataPresentationType pointAndFigurePresentationType) {
    }

    @Override
    public void tickBarPresentationTypeChanged(DataPresentationType tickBarPresentationType) {
    }

    @Override
    public void renkoPresentationTypeChanged(DataPresentationType renkoPresentationType) {
    }

    @Override
    public void nLineBreakPresentationTypeChanged(DataPresentationType nLineBreakPresentationType) {
    }

    @Override
    public void themeChanged(IChartTheme newTheme, IChartTheme oldTheme) {
    }

    @Override
    public void layerVisibilityChanged(ChartLayer layer, boolean visible) {
    }

    @Override
    public void chartClosed(ChartBean chartBean) {
    }

    @Override
    public void mouseCrossCursorChanged(long time, double value, Instrument instrument) {
    }

    @Override
    public void measuringCandlesStarted(long timeFrom, double valueFrom, Instrument instrument) {
    }

    @Override
    public void measuringCandlesChanged(long timeTo, double valueTo, Instrument instrument) {
    }

    @Override
    public void measuringCandlesEnded() {
    }

    @Override
    public void timeFrameMoved(boolean isChartShiftActive, long time, int margin) {
    }
}
