// Stand-in for the trading API of the platform (outside code): an indicator placed on a chart, with its drawings.
package com.dalralix.api.impl;

import com.dalralix.api.IChartObject;

import java.util.ArrayList;
import java.util.List;

public class IndicatorWrapper {
    private final int id;
    private final String name;
    private List<IChartObject> chartObjects = new ArrayList<>();
    private com.dalralix.api.Period period;
    private List<?> levelInfoList;

    public IndicatorWrapper(int id, String name) {
        this.id = id;
        this.name = name;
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
