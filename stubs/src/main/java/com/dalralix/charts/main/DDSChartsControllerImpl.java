// Stand-in for the charts library's controller (outside code): each chart is a Swing panel drawing its prices.
package com.dalralix.charts.main;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IChart;
import com.dalralix.api.IChartObject;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsActionListener;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.main.interfaces.ProgressListener;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.charts.persistence.IChartSettingsStorage;
import com.dalralix.charts.persistence.OhlcState;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.charts.view.swing.AbstractChartPanelView;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import stubs.SimHistory;

/**
 * Keeps the charts by id. A chart's panel shows its first instrument, period and side, and every 250 ms takes the last
 * quote of that instrument: time bars group the quotes by the period, price-range kinds start a bar when the price has
 * moved by the range, tick kinds draw every quote; time bars begin with the bars of the server's history (SimHistory).
 * Changes made through the controller go to the chart's listeners.
 */
public class DDSChartsControllerImpl implements DDSChartsController {
    private static final DDSChartsControllerImpl INSTANCE = new DDSChartsControllerImpl();
    private static final int HISTORY_BARS = 100;

    private final Map<Integer, Chart> charts = new ConcurrentHashMap<>();
    private final Map<Integer, List<DDSChartsActionListener>> listeners = new ConcurrentHashMap<>();
    private final Timer sampler = new Timer(250, e -> sample());
    private volatile int lastActiveChartId = -1;
    private final IChartSettingsStorage settingsStorage = new IChartSettingsStorage() {
        @Override
        public int getLastActiveChartPanelId() {
            return lastActiveChartId;
        }

        @Override
        public String getDefaultPresetName(IChart.Type type) {
            return null;
        }

        @Override
        public Map<String, List<Object[]>> restoreHorizontalRetracementPresets(IChart.Type type) {
            return Collections.emptyMap();
        }
    };

    public static DDSChartsControllerImpl getInstance() {
        return INSTANCE;
    }

    /** One open chart. */
    private static final class Chart {
        final ChartBean bean;
        final AbstractChartPanelView view = new AbstractChartPanelView() {
        };
        final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
        final List<Object> toolbarListeners = new CopyOnWriteArrayList<>();
        final List<IndicatorWrapper> indicators = new CopyOnWriteArrayList<>();
        final List<IChartObject> drawings = new CopyOnWriteArrayList<>();
        long lastTickTime = -1;
        long barStart = Long.MIN_VALUE;
        double barOpen;
        boolean chartShiftActive = true;
        long endTime;
        int margin;
        boolean verticalMovementEnabled = true;

        Chart(ChartBean bean) {
            this.bean = bean;
            view.setDrawings(drawings);
        }
    }

    /** The open chart of that id as strategies and plugins see it; null when there is none. */
    public IChart getIChart(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null ? null : new ApiChart(chart.drawings, chart.view, () -> getTheme(chartId), () -> {
            Instrument[] instruments = getInstruments(chartId);
            return instruments.length == 0 ? null : instruments[0];
        });
    }

    @Override
    public JComponent createNewChartOrGetById(ChartBean chartBean, Object workspaceHelper) {
        Chart chart = charts.computeIfAbsent(chartBean.getId(), id -> new Chart(chartBean));
        if (chart.bean.getTheme() == null) {
            chart.bean.setTheme(ChartThemeManager.getInstance().getTheme().clone());
        }
        applyTheme(chart);
        retitle(chart);
        if (chartBean.getTransferHandler() != null) {
            chart.view.setTransferHandler(chartBean.getTransferHandler());
        }
        chart.drawings.addAll(chartBean.getChartObjects());
        lastActiveChartId = chartBean.getId();
        Runnable startLoading = chartBean.getStartLoadingDataRunnable();
        if (startLoading != null) {
            SwingUtilities.invokeLater(startLoading);
        }
        return chart.view;
    }

    @Override
    public void startLoadingData(int chartId, boolean autoShiftActive, int chartShiftInPx) {
        Chart chart = charts.get(chartId);
        if (chart == null) {
            return;
        }
        chart.chartShiftActive = autoShiftActive;
        chart.margin = chartShiftInPx;
        for (ProgressListener listener : chart.progressListeners) {
            listener.setProgress(true, TargetProcessEnum.LOADING_DATA);
        }
        chart.view.clearBars();
        chart.barStart = Long.MIN_VALUE;
        chart.lastTickTime = -1;
        loadHistory(chart);
        take(chart);
        for (ProgressListener listener : chart.progressListeners) {
            listener.setProgress(false, TargetProcessEnum.LOADING_DATA);
        }
        if (!sampler.isRunning()) {
            sampler.start();
        }
    }

    private void sample() {
        for (Chart chart : charts.values()) {
            take(chart);
        }
    }

    /** Time bars start with the closes of the last HISTORY_BARS bars of the server's history. */
    private static void loadHistory(Chart chart) {
        Instrument[] instruments = chart.bean.getInstruments();
        JForexPeriod period = chart.bean.getJForexPeriod();
        if (instruments == null || instruments.length == 0 || instruments[0] == null || period == null
                || period.getDataType() != DataType.TIME_PERIOD_AGGREGATION || period.getPeriod() == null
                || period.getPeriod().getInterval() <= 0) {
            return;
        }
        long to = System.currentTimeMillis();
        long from = to - HISTORY_BARS * period.getPeriod().getInterval();
        try {
            for (ITimedData bar : SimHistory.get().getFeedData(new TimePeriodAggregationFeedDescriptor(instruments[0],
                    period.getPeriod(), chart.bean.getOfferSide(), Filter.NO_FILTER), from, to)) {
                chart.view.addBar(((IBar) bar).getClose());
                chart.barStart = bar.getTime();
            }
        } catch (JFException e) {
            chart.view.clearBars();
        }
    }

    /** Takes the chart's current quote into its bars. */
    private void take(Chart chart) {
        Instrument[] instruments = chart.bean.getInstruments();
        if (instruments == null || instruments.length == 0 || instruments[0] == null) {
            return;
        }
        Instrument instrument = instruments[0];
        ITick tick = FeedDataProvider.getDefaultInstance().getOrLoadLastTick(instrument);
        if (tick == null || tick.getTime() == chart.lastTickTime) {
            return;
        }
        chart.lastTickTime = tick.getTime();
        double price = chart.bean.getOfferSide() == OfferSide.ASK ? tick.getAsk() : tick.getBid();
        JForexPeriod period = chart.bean.getJForexPeriod();
        DataType type = period == null ? DataType.TICKS : period.getDataType();
        boolean newBar;
        if (type == DataType.TIME_PERIOD_AGGREGATION && period.getPeriod() != null
                && period.getPeriod().getInterval() > 0) {
            long interval = period.getPeriod().getInterval();
            long start = tick.getTime() - Math.floorMod(tick.getTime(), interval);
            newBar = start != chart.barStart;
            chart.barStart = start;
        } else if (period != null && period.getPriceRange() != null) {
            double range = period.getPriceRange().getPipCount() * instrument.getPipValue();
            newBar = chart.barStart == Long.MIN_VALUE || Math.abs(price - chart.barOpen) >= range;
            chart.barStart = tick.getTime();
        } else {
            newBar = true;
        }
        if (newBar) {
            chart.barOpen = price;
            chart.view.addBar(price);
        } else {
            chart.view.updateBar(price);
        }
        chart.endTime = tick.getTime();
    }

    private void retitle(Chart chart) {
        Instrument[] instruments = chart.bean.getInstruments();
        StringBuilder title = new StringBuilder();
        for (Instrument instrument : instruments == null ? new Instrument[0] : instruments) {
            title.append(title.length() == 0 ? "" : " / ").append(instrument);
        }
        title.append(", ").append(ChartsLocalizator.localize(chart.bean.getJForexPeriod()));
        if (chart.bean.getOfferSide() != null && chart.bean.getDataType() != DataType.TICKS) {
            title.append(", ").append(chart.bean.getOfferSide());
        }
        chart.view.setTitle(title.toString());
    }

    private static void applyTheme(Chart chart) {
        IChartTheme theme = chart.bean.getTheme();
        chart.view.setColors(theme.getColor(IChartTheme.ColoredElement.BACKGROUND),
                theme.getColor(IChartTheme.ColoredElement.AXIS_LABEL_FOREGROUND),
                theme.getColor(IChartTheme.ColoredElement.CANDLE_BULL));
    }

    private void fire(int chartId, Consumer<DDSChartsActionListener> event) {
        for (DDSChartsActionListener listener : listeners.getOrDefault(chartId, Collections.emptyList())) {
            event.accept(listener);
        }
    }

    /** Starts the chart's bars again after a change of what it shows. */
    private void reload(Chart chart) {
        retitle(chart);
        startLoadingData(chart.bean.getId(), chart.chartShiftActive, chart.margin);
    }

    /** Loads the data of every chart again, as after a change of the settings its data is made with. */
    public void reloadAllCharts() {
        for (Chart chart : charts.values()) {
            reload(chart);
        }
    }

    @Override
    public void removeChart(int chartId) {
        Chart chart = charts.remove(chartId);
        if (chart != null) {
            fire(chartId, l -> l.chartClosed(chart.bean));
        }
        listeners.remove(chartId);
        if (charts.isEmpty()) {
            sampler.stop();
        }
    }

    @Override
    public ChartBean synchronizeAndGetChartBean(int chartId) {
        Chart chart = charts.get(chartId);
        if (chart == null) {
            return null;
        }
        chart.bean.setIndicatorWrappers(new ArrayList<>(chart.indicators));
        chart.bean.setChartObjects(new ArrayList<>(chart.drawings));
        chart.bean.setAutoShiftActive(chart.chartShiftActive);
        chart.bean.setChartShiftInPx(chart.margin);
        return chart.bean;
    }

    @Override
    public IChartSettingsStorage getChartSettingsStorage() {
        return settingsStorage;
    }

    @Override
    public Filter getFilter() {
        return Filter.NO_FILTER;
    }

    public IChartTheme getTheme(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null ? ChartThemeManager.getInstance().getTheme() : chart.bean.getTheme();
    }

    @Override
    public Instrument[] getInstruments(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null || chart.bean.getInstruments() == null ? new Instrument[0]
                : chart.bean.getInstruments().clone();
    }

    @Override
    public java.util.Set<Integer> getChartIds() {
        return new java.util.HashSet<>(charts.keySet());
    }

    public int getInstrumentsCount(int chartId) {
        return getInstruments(chartId).length;
    }

    @Override
    public void addInstrument(int chartId, Instrument instrument, DataPresentationType presentationType) {
        Chart chart = charts.get(chartId);
        if (chart == null) {
            return;
        }
        Instrument[] instruments = getInstruments(chartId);
        Instrument[] more = Arrays.copyOf(instruments, instruments.length + 1);
        more[instruments.length] = instrument;
        chart.bean.setInstruments(more);
        retitle(chart);
        fire(chartId, l -> l.instrumentAdded(instruments.length, instrument, presentationType));
    }

    public void removeInstrument(int chartId, int instrumentIdx) {
        Chart chart = charts.get(chartId);
        Instrument[] instruments = getInstruments(chartId);
        if (chart == null || instrumentIdx <= 0 || instrumentIdx >= instruments.length) {
            return;
        }
        List<Instrument> left = new ArrayList<>(Arrays.asList(instruments));
        left.remove(instrumentIdx);
        chart.bean.setInstruments(left.toArray(new Instrument[0]));
        retitle(chart);
        fire(chartId, l -> l.instrumentRemoved(instrumentIdx, left.size()));
    }

    @Override
    public void changeInstrument(int chartId, int instrumentIdx, Instrument instrument) {
        Chart chart = charts.get(chartId);
        Instrument[] instruments = getInstruments(chartId);
        if (chart == null || instrumentIdx < 0 || instrumentIdx >= instruments.length
                || instruments[instrumentIdx] == instrument) {
            return;
        }
        instruments[instrumentIdx] = instrument;
        chart.bean.setInstruments(instruments);
        reload(chart);
        fire(chartId, l -> l.instrumentChanged(instrumentIdx, instrument));
    }

    @Override
    public void changeJForexPeriod(int chartId, JForexPeriod jForexPeriod) {
        Chart chart = charts.get(chartId);
        if (chart == null || jForexPeriod == null || jForexPeriod.equals(chart.bean.getJForexPeriod())) {
            return;
        }
        JForexPeriod old = chart.bean.getJForexPeriod();
        chart.bean.setJForexPeriod(jForexPeriod);
        reload(chart);
        Period period = jForexPeriod.getPeriod();
        if (old == null || old.getDataType() != jForexPeriod.getDataType()) {
            fire(chartId, l -> l.dataTypeChanged(jForexPeriod.getDataType()));
        }
        if (old == null || old.getPeriod() != period) {
            fire(chartId, l -> l.periodChanged(period));
        }
        fire(chartId, l -> l.jForexPeriodChanged(jForexPeriod));
    }

    @Override
    public void changeOfferSide(int chartId, OfferSide offerSide) {
        Chart chart = charts.get(chartId);
        if (chart == null || offerSide == null || offerSide == chart.bean.getOfferSide()) {
            return;
        }
        chart.bean.setOfferSide(offerSide);
        reload(chart);
        fire(chartId, l -> l.offerSideChanged(offerSide));
    }

    public void requestFocus(int chartId) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            lastActiveChartId = chartId;
            chart.view.requestFocusInWindow();
        }
    }

    @Override
    public void addChartsActionListener(int chartId, DDSChartsActionListener listener) {
        listeners.computeIfAbsent(chartId, id -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeChartsActionListener(int chartId, DDSChartsActionListener listener) {
        List<DDSChartsActionListener> list = listeners.get(chartId);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void addProgressListener(int chartId, ProgressListener listener) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.progressListeners.add(listener);
        }
    }

    @Override
    public void addEnableDisableListener(int chartId, Object listener) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.toolbarListeners.add(listener);
        }
    }

    @Override
    public void addChartModeChangeListener(int chartId, Object listener) {
        addEnableDisableListener(chartId, listener);
    }

    @Override
    public void addIndicator(int chartId, IndicatorWrapper indicatorWrapper, boolean manually) {
        addIndicator(chartId, 0, indicatorWrapper, manually);
    }

    @Override
    public void addIndicator(int chartId, int subPanelId, IndicatorWrapper indicatorWrapper, boolean manually) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.indicators.add(indicatorWrapper);
            fire(chartId, l -> l.indicatorAdded(indicatorWrapper, subPanelId));
        }
    }

    @Override
    public void addIndicators(int chartId, List<IndicatorWrapper> indicatorWrappers, boolean manually) {
        if (indicatorWrappers != null) {
            for (IndicatorWrapper indicatorWrapper : indicatorWrappers) {
                addIndicator(chartId, indicatorWrapper, manually);
            }
        }
    }

    @Override
    public void refreshIndicator(int chartId, int subPanelId, IndicatorWrapper indicatorWrapper) {
        if (charts.containsKey(chartId)) {
            fire(chartId, l -> l.indicatorChanged(indicatorWrapper, subPanelId));
        }
    }

    @Override
    public List<IndicatorWrapper> getIndicators(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null ? new ArrayList<>() : new ArrayList<>(chart.indicators);
    }

    @Override
    public void deleteIndicators(int chartId, List<IndicatorWrapper> indicatorWrappers) {
        Chart chart = charts.get(chartId);
        if (chart != null && indicatorWrappers != null && !indicatorWrappers.isEmpty()) {
            chart.indicators.removeAll(indicatorWrappers);
            List<IndicatorWrapper> removed = new ArrayList<>(indicatorWrappers);
            fire(chartId, l -> l.indicatorsRemoved(removed));
        }
    }

    @Override
    public void addDrawings(int chartId, List<IChartObject> chartObjects, boolean manually) {
        Chart chart = charts.get(chartId);
        if (chart == null || chartObjects == null) {
            return;
        }
        for (IChartObject chartObject : chartObjects) {
            if (!chart.drawings.contains(chartObject)) {
                chart.drawings.add(chartObject);
                fire(chartId, l -> l.drawingAdded(chartObject, manually));
            }
        }
    }

    @Override
    public void removeAllDrawings(int chartId, boolean manually) {
        Chart chart = charts.get(chartId);
        if (chart != null && !chart.drawings.isEmpty()) {
            List<IChartObject> removed = new ArrayList<>(chart.drawings);
            chart.drawings.clear();
            fire(chartId, l -> l.drawingsRemoved(removed));
        }
    }

    @Override
    public void switchOhlcState(int chartId, OhlcState ohlcState) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.bean.setOhlcState(ohlcState);
        }
    }

    @Override
    public void setVerticalChartMovementEnabled(int chartId, boolean enabled) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.verticalMovementEnabled = enabled;
        }
    }

    @Override
    public AbstractChartPanelView.DropLocation getChartPanelDropLocation(int chartId, Point onScreen) {
        Chart chart = charts.get(chartId);
        if (chart == null || !chart.view.isShowing()) {
            return AbstractChartPanelView.DropLocation.NONE;
        }
        Point point = new Point(onScreen);
        SwingUtilities.convertPointFromScreen(point, chart.view);
        return chart.view.contains(point) ? AbstractChartPanelView.DropLocation.CHART
                : AbstractChartPanelView.DropLocation.NONE;
    }

    /** The chart view shows the price panel alone, so no point lies on a sub-panel. */
    @Override
    public int getSubPanelIdAt(int chartId, Point onScreen) {
        return -1;
    }

    @Override
    public void shiftChartToTime(int chartId, long time, int margin) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.chartShiftActive = false;
            chart.endTime = time;
            chart.margin = margin;
            fire(chartId, l -> l.timeFrameMoved(false, time, margin));
        }
    }

    @Override
    public void shiftChartToFront(int chartId, boolean activateChartShift, boolean fireEvent) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.chartShiftActive = activateChartShift;
            chart.endTime = chart.lastTickTime;
            if (fireEvent) {
                fire(chartId, l -> l.timeFrameMoved(activateChartShift, chart.endTime, chart.margin));
            }
        }
    }

    @Override
    public boolean isChartShiftActive(int chartId) {
        Chart chart = charts.get(chartId);
        return chart != null && chart.chartShiftActive;
    }

    @Override
    public long getEndTime(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null ? 0 : chart.endTime;
    }

    @Override
    public int getMargin(int chartId) {
        Chart chart = charts.get(chartId);
        return chart == null ? 0 : chart.margin;
    }

    @Override
    public void moveMouseCrossCursor(int chartId, long time, double value, Instrument instrument) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.view.setToolTipText(instrument + " " + value);
        }
    }

    @Override
    public void startMeasuringCandles(int chartId, long timeFrom, double valueFrom, Instrument instrument) {
        moveMouseCrossCursor(chartId, timeFrom, valueFrom, instrument);
    }

    @Override
    public void moveMeasuringCandlesSecondPoint(int chartId, long timeTo, double valueTo, Instrument instrument) {
        moveMouseCrossCursor(chartId, timeTo, valueTo, instrument);
    }

    @Override
    public void stopMeasuringCandles(int chartId) {
        Chart chart = charts.get(chartId);
        if (chart != null) {
            chart.view.setToolTipText(null);
        }
    }
}
