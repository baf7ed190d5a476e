// Stand-in for the charts library's controller interface (outside code): opens, changes and closes charts by id.
package com.dalralix.charts.main.interfaces;

import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IChartSettingsStorage;
import com.dalralix.charts.persistence.OhlcState;
import com.dalralix.charts.view.swing.AbstractChartPanelView;

import java.awt.Point;
import java.util.List;
import javax.swing.JComponent;

public interface DDSChartsController {
    /** The panel of the bean's chart, made on the first call; the workspace helper is the platform's. */
    JComponent createNewChartOrGetById(ChartBean chartBean, Object workspaceHelper);

    void startLoadingData(int chartId, boolean autoShiftActive, int chartShiftInPx);

    void removeChart(int chartId);

    /** The chart's current settings, or null for an unknown chart. */
    ChartBean synchronizeAndGetChartBean(int chartId);

    IChartSettingsStorage getChartSettingsStorage();

    Filter getFilter();

    Instrument[] getInstruments(int chartId);

    /** The ids of the charts that are open. */
    java.util.Set<Integer> getChartIds();

    void addInstrument(int chartId, Instrument instrument, DataPresentationType presentationType);

    void changeInstrument(int chartId, int instrumentIdx, Instrument instrument);

    void changeJForexPeriod(int chartId, JForexPeriod jForexPeriod);

    void changeOfferSide(int chartId, OfferSide offerSide);

    void addChartsActionListener(int chartId, DDSChartsActionListener listener);

    void addProgressListener(int chartId, ProgressListener listener);

    /** Keeps the platform's toolbar; the stand-in has no enabled or disabled states to tell it. */
    void addEnableDisableListener(int chartId, Object listener);

    /** Keeps the platform's toolbar; the stand-in has no chart modes to tell it. */
    void addChartModeChangeListener(int chartId, Object listener);

    void addIndicator(int chartId, IndicatorWrapper indicatorWrapper, boolean manually);

    void addIndicator(int chartId, int subPanelId, IndicatorWrapper indicatorWrapper, boolean manually);

    void addIndicators(int chartId, List<IndicatorWrapper> indicatorWrappers, boolean manually);

    void refreshIndicator(int chartId, int subPanelId, IndicatorWrapper indicatorWrapper);

    List<IndicatorWrapper> getIndicators(int chartId);

    void deleteIndicators(int chartId, List<IndicatorWrapper> indicatorWrappers);

    void addDrawings(int chartId, List<IChartObject> chartObjects, boolean manually);

    void removeAllDrawings(int chartId, boolean manually);

    void switchOhlcState(int chartId, OhlcState ohlcState);

    void setVerticalChartMovementEnabled(int chartId, boolean enabled);

    AbstractChartPanelView.DropLocation getChartPanelDropLocation(int chartId, Point onScreen);

    /** The id of the indicator sub-panel of the chart at that screen point; -1 for the price panel or outside the chart. */
    int getSubPanelIdAt(int chartId, Point onScreen);

    void shiftChartToTime(int chartId, long time, int margin);

    void shiftChartToFront(int chartId, boolean activateChartShift, boolean fireEvent);

    boolean isChartShiftActive(int chartId);

    long getEndTime(int chartId);

    int getMargin(int chartId);

    void moveMouseCrossCursor(int chartId, long time, double value, Instrument instrument);

    void startMeasuringCandles(int chartId, long timeFrom, double valueFrom, Instrument instrument);

    void moveMeasuringCandlesSecondPoint(int chartId, long timeTo, double valueTo, Instrument instrument);

    void stopMeasuringCandles(int chartId);
}
