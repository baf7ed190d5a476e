// Stand-in for the trading API of the platform (outside code): an indicator placed on a chart, with its drawings.
package com.dalralix.api.impl;

import com.dalralix.api.IChartObject;

import java.util.ArrayList;
import java.util.List;

public class IndicatorWrapper {
    private final int id;
    private final String name;
    private List<IChartObject> chartObjects = new ArrayList<>();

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
}
