// Stand-in for the charts library's chart event listener (outside code): told what the user or the API changes on a chart.
package com.dalralix.charts.main.interfaces;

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
import com.dalralix.charts.persistence.ChartBean;

import java.util.List;

public interface DDSChartsActionListener {
    void indicatorCreated(IndicatorWrapper indicatorWrapper, int chartPanelId);

    void indicatorAdded(IndicatorWrapper indicatorWrapper, int subChartId);

    void indicatorChanged(IndicatorWrapper indicatorWrapper, int subChartId);

    void indicatorChanged(IndicatorWrapper indicatorWrapper, int subPanelId, boolean manually);

    void indicatorRemoved(IndicatorWrapper indicatorWrapper);

    void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers);

    void chartObjectCreatedForNewDrawing(IChartObject chartObject);

    void drawingAdded(IChartObject drawing, boolean manualy);

    void drawingAdded(int indicatorId, IChartObject drawing, boolean manualy);

    void drawingChanged(IChartObject drawing, boolean manualy);

    void drawingRemoved(IChartObject drawing);

    void drawingRemoved(int indicatorId, IChartObject drawing);

    void drawingsRemoved(List<IChartObject> chartObjects);

    void indicatorPanelDrawingChanged(int indicatorId, IChartObject drawing, boolean manualy);

    void instrumentAdded(int idx, Instrument newInstrument, DataPresentationType presentationType);

    void instrumentRemoved(int idx, int newCount);

    void instrumentPresentationTypeChanged(int idx, DataPresentationType newType);

    void instrumentChanged(int idx, Instrument newInstrument);

    void periodChanged(Period newPeriod);

    void dataTypeChanged(DataType dataType);

    void priceRangeChanged(PriceRange priceRange);

    void jForexPeriodChanged(JForexPeriod jForexPeriod);

    void offerSideChanged(OfferSide newOfferSide);

    void candleTypeChanged(DataPresentationType selectedCandleType);

    void tickTypeChanged(DataPresentationType selectedTickType);

    void priceRangesPresentationTypeChanged(DataPresentationType priceRangesPresentationType);

    void pointAndFigurePresentationTypeChanged(DataPresentationType pointAndFigurePresentationType);

    void tickBarPresentationTypeChanged(DataPresentationType tickBarPresentationType);

    void renkoPresentationTypeChanged(DataPresentationType renkoPresentationType);

    void nLineBreakPresentationTypeChanged(DataPresentationType nLineBreakPresentationType);

    void themeChanged(IChartTheme newTheme, IChartTheme oldTheme);

    void layerVisibilityChanged(ChartLayer layer, boolean visible);

    void chartClosed(ChartBean chartBean);

    void mouseCrossCursorChanged(long time, double value, Instrument instrument);

    void measuringCandlesStarted(long timeFrom, double valueFrom, Instrument instrument);

    void measuringCandlesChanged(long timeTo, double valueTo, Instrument instrument);

    void measuringCandlesEnded();

    void timeFrameMoved(boolean isChartShiftActive, long time, int margin);
}
