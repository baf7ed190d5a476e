// Stand-in for the trading API of the platform (outside code): an indicator placed on a chart, with its drawings.
package com.dalralix.api.impl;

import com.dalralix.api.DataType;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.IdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IndicatorWrapper {
    private final int id;
    private final String name;
    private List<IChartObject> chartObjects = new ArrayList<>();
    private com.dalralix.api.Period period;
    private List<?> levelInfoList;

    private IIndicator indicator;
    private Period basePeriod;
    private boolean recalculateOnNewCandleOnly;
    private Instrument instrument;
    private OfferSide offerSide;
    private Set<Period> showingPeriods;

    public IndicatorWrapper(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A fresh indicator of that name for the chart of that id. */
    public IndicatorWrapper(String name, int chartId) {
        this(IdManager.getInstance().getNextId(), name);
    }

    /** The indicator of the holder for the chart of that id. */
    public IndicatorWrapper(IndicatorHolder holder, int chartId) {
        this(IdManager.getInstance().getNextId(), holder.getIndicator().getIndicatorInfo().getName());
        this.indicator = holder.getIndicator();
    }

    /** The indicator object; for one known only by name, the registered description of that name. */
    public IIndicator getIndicator() {
        if (indicator == null) {
            IndicatorInfo info = IndicatorsProvider.getInstance().getRegisteredIndicatorInfo(name);
            IndicatorInfo found = info != null ? info : new IndicatorInfo(name, name, "");
            indicator = () -> found;
        }
        return indicator;
    }

    /** Drops an own period finer than the chart's time period, so the indicator follows the chart. */
    public void checkPeriod(JForexPeriod chartPeriod, boolean chartChanged) {
        if (period != null && chartPeriod != null && chartPeriod.getDataType() == DataType.TIME_PERIOD_AGGREGATION
                && chartPeriod.getPeriod() != null && period.getInterval() < chartPeriod.getPeriod().getInterval()) {
            period = null;
        }
    }

    /** The period an unstable-period indicator starts its calculation from, or null. */
    public Period getBasePeriod() {
        return basePeriod;
    }

    /** Time-period charts start from their own period, the other kinds from one-minute bars. */
    public void setDefaultBasePeriodFor(DataType dataType, Period period) {
        basePeriod = dataType == DataType.TIME_PERIOD_AGGREGATION && period != null ? period : Period.ONE_MIN;
    }

    public void setRecalculateOnNewCandleOnly(boolean recalculateOnNewCandleOnly) {
        this.recalculateOnNewCandleOnly = recalculateOnNewCandleOnly;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    public void setShowingPeriods(Set<Period> showingPeriods) {
        this.showingPeriods = showingPeriods;
    }

    /** True when the indicator has levels of its own set. */
    public boolean isLevelsEnabled() {
        return levelInfoList != null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<IChartObject> getChartObjects() {
        return chartObjects;
    }

    /** The colours the indicator draws its outputs in: those of its chart objects. */
    public java.awt.Color[] getOutputColors() {
        java.awt.Color[] colors = new java.awt.Color[chartObjects.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = chartObjects.get(i).getColor();
        }
        return colors;
    }

    /** The period the indicator is calculated on, or null for the chart's. */
    public com.dalralix.api.Period getPeriod() {
        return period;
    }

    public void setPeriod(com.dalralix.api.Period period) {
        this.period = period;
    }

    /** The levels drawn with the indicator, or null for its own. */
    public List<?> getLevelInfoList() {
        return levelInfoList;
    }

    public void setLevelInfoList(List<?> levelInfoList) {
        this.levelInfoList = levelInfoList;
    }

    /** Takes the other indicator's period and levels. */
    public void copySettingsFrom(IndicatorWrapper other) {
        period = other.period;
        levelInfoList = other.levelInfoList;
    }
}
