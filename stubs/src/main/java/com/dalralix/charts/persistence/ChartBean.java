// Stand-in for the charts library's chart settings bean (outside code): what one chart shows and how.
package com.dalralix.charts.persistence;

import com.dalralix.api.DataType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.IHistory;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.TransferHandler;

public class ChartBean {
    private int id;
    private Instrument[] instruments;
    private JForexPeriod jForexPeriod;
    private OfferSide offerSide;
    private IChartTheme theme;
    private List<IChartObject> chartObjects = new ArrayList<>();
    private List<IndicatorWrapper> indicatorWrappers = new ArrayList<>();
    private boolean chartObjectsSet;
    private boolean indicatorWrappersSet;
    private OhlcState ohlcState = OhlcState.DISABLED;
    private boolean autoShiftActive = true;
    private int chartShiftInPx = 50;
    private int mouseCursorVisible = 1;
    private boolean verticalMovementEnabled = true;
    private boolean widgetToolbarVisible = true;
    private boolean usePeriodTimeZone;
    private String customTitle;
    private Runnable startLoadingDataRunnable;
    private Object chartSelectFromAPI;
    private final InstantChartWidgetWrapper instantChartWidgetWrapper = new InstantChartWidgetWrapper();
    private boolean historicalTesterChart;
    private IFeedDataProvider feedDataProvider;
    private boolean readOnly;
    private Map<Instrument, IHistory> histories;
    private Object notificationUtils;
    private long initialTime;
    private double initialDeposit;
    private Object strategyDataStorage;
    private TransferHandler transferHandler;

    public ChartBean() {
    }

    public ChartBean(int id, Instrument instrument, JForexPeriod jForexPeriod, OfferSide offerSide) {
        this.id = id;
        this.instruments = new Instrument[] {instrument};
        this.jForexPeriod = jForexPeriod;
        this.offerSide = offerSide;
    }

    public ChartBean(int id, Instrument instrument, JForexPeriod jForexPeriod, OfferSide offerSide,
            boolean usePeriodTimeZone) {
        this(id, instrument, jForexPeriod, offerSide);
        this.usePeriodTimeZone = usePeriodTimeZone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Instrument[] getInstruments() {
        return instruments;
    }

    public void setInstruments(Instrument[] instruments) {
        this.instruments = instruments;
    }

    /** Keeps the first instruments, as many as given. */
    public void setInstrumentsCount(int count) {
        if (instruments != null && instruments.length > count) {
            instruments = java.util.Arrays.copyOf(instruments, count);
        }
    }

    public void setInstrument(int index, Instrument instrument) {
        instruments[index] = instrument;
    }

    public JForexPeriod getJForexPeriod() {
        return jForexPeriod;
    }

    public void setJForexPeriod(JForexPeriod jForexPeriod) {
        this.jForexPeriod = jForexPeriod;
    }

    public Period getPeriod() {
        return jForexPeriod == null ? null : jForexPeriod.getPeriod();
    }

    public DataType getDataType() {
        return jForexPeriod == null ? null : jForexPeriod.getDataType();
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    public IChartTheme getTheme() {
        return theme;
    }

    public void setTheme(IChartTheme theme) {
        this.theme = theme;
    }

    public List<IChartObject> getChartObjects() {
        return chartObjects;
    }

    public void setChartObjects(List<IChartObject> chartObjects) {
        this.chartObjects = chartObjects;
        chartObjectsSet = true;
    }

    public void addChartObject(IChartObject chartObject) {
        chartObjects.add(chartObject);
    }

    /** True until drawings were handed to this bean. */
    public boolean needToSetChartObjects() {
        return !chartObjectsSet;
    }

    public List<IndicatorWrapper> getIndicatorWrappers() {
        return indicatorWrappers;
    }

    public void setIndicatorWrappers(List<IndicatorWrapper> indicatorWrappers) {
        this.indicatorWrappers = indicatorWrappers;
        indicatorWrappersSet = true;
    }

    public void addIndicatorWrapper(IndicatorWrapper indicatorWrapper) {
        indicatorWrappers.add(indicatorWrapper);
    }

    /** True until indicators were handed to this bean. */
    public boolean needToSetIndicatorWrappers() {
        return !indicatorWrappersSet;
    }

    public OhlcState getOhlcState() {
        return ohlcState;
    }

    public void setOhlcState(OhlcState ohlcState) {
        this.ohlcState = ohlcState;
    }

    public boolean getAutoShiftActiveAsBoolean() {
        return autoShiftActive;
    }

    public void setAutoShiftActive(boolean autoShiftActive) {
        this.autoShiftActive = autoShiftActive;
    }

    public int getChartShiftInPx() {
        return chartShiftInPx;
    }

    public void setChartShiftInPx(int chartShiftInPx) {
        this.chartShiftInPx = chartShiftInPx;
    }

    public int getMouseCursorVisible() {
        return mouseCursorVisible;
    }

    public boolean getVerticalMovementEnabledAsBoolean() {
        return verticalMovementEnabled;
    }

    public boolean isWidgetToolbarVisible() {
        return widgetToolbarVisible;
    }

    public void setWidgetToolbarVisible(boolean widgetToolbarVisible) {
        this.widgetToolbarVisible = widgetToolbarVisible;
    }

    public boolean isUsePeriodTimeZone() {
        return usePeriodTimeZone;
    }

    public void setUsePeriodTimeZone(boolean usePeriodTimeZone) {
        this.usePeriodTimeZone = usePeriodTimeZone;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    /** What starts loading the chart's data once its panel exists. */
    public Runnable getStartLoadingDataRunnable() {
        return startLoadingDataRunnable;
    }

    public void setStartLoadingDataRunnable(Runnable startLoadingDataRunnable) {
        this.startLoadingDataRunnable = startLoadingDataRunnable;
    }

    public void setChartSelectFromAPI(Object chartSelectFromAPI) {
        this.chartSelectFromAPI = chartSelectFromAPI;
    }

    public InstantChartWidgetWrapper getInstantChartWidgetWrapper() {
        return instantChartWidgetWrapper;
    }

    public boolean isHistoricalTesterChart() {
        return historicalTesterChart;
    }

    public void setHistoricalTesterChart(boolean historicalTesterChart) {
        this.historicalTesterChart = historicalTesterChart;
    }

    public IFeedDataProvider getFeedDataProvider() {
        return feedDataProvider;
    }

    public void setFeedDataProvider(IFeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The history of the chart's first instrument that its indicators are calculated on. */
    public History getHistory() {
        Instrument instrument = instruments == null || instruments.length == 0 ? null : instruments[0];
        return new History(instrument, histories == null || instrument == null ? null : histories.get(instrument));
    }

    /** The notification utilities the chart's indicators report through, as set by the platform; null when none. */
    @SuppressWarnings("unchecked")
    public <T> T getNotificationUtils() {
        return (T) notificationUtils;
    }

    public Map<Instrument, IHistory> getHistories() {
        return histories;
    }

    public void setHistories(Map<Instrument, IHistory> histories) {
        this.histories = histories;
    }

    public long getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
    }

    public double getInitialDeposit() {
        return initialDeposit;
    }

    public void setInitialDeposit(double initialDeposit) {
        this.initialDeposit = initialDeposit;
    }

    public Object getStrategyDataStorage() {
        return strategyDataStorage;
    }

    public void setStrategyDataStorage(Object strategyDataStorage) {
        this.strategyDataStorage = strategyDataStorage;
    }

    /** What the chart's panel does with what is dropped on it. */
    public TransferHandler getTransferHandler() {
        return transferHandler;
    }

    public void setTransferHandler(TransferHandler transferHandler) {
        this.transferHandler = transferHandler;
    }

    /** Whether the chart's instant-order panel is shown. */
    public static class InstantChartWidgetWrapper {
        private boolean visible;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
