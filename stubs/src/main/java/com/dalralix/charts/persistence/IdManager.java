// Stand-in for the charts library's id manager (outside code): hands out free ids for charts, frames and services.
package com.dalralix.charts.persistence;

import java.util.HashSet;
import java.util.Set;

/** Chart, frame and other ids share one pool of reserved ids; a new id is the lowest free one from FIRST_FREE_ID on. */
public class IdManager {
    private static final IdManager INSTANCE = new IdManager();

    private final Set<Integer> reserved = new HashSet<>();
    private int orderWidgetPanelIds;

    public static IdManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getNextChartId() {
        return next();
    }

    public synchronized int getNextFrameId() {
        return next();
    }

    public synchronized int getNextServiceId() {
        return next();
    }

    /** Order widget panels count apart from the other ids: the first panel (the main one) gets 0. */
    public synchronized int getNextFreeOrderWidgetPanelId() {
        return orderWidgetPanelIds++;
    }

    public synchronized Integer getNextId() {
        return next();
    }

    public synchronized void reserveChartId(int id) {
        reserved.add(id);
    }

    public synchronized void reserveFrameId(int id) {
        reserved.add(id);
    }

    public synchronized boolean isIdReserved(int id) {
        return reserved.contains(id);
    }

    /** The ids below are kept for the platform's panels that have fixed ids (summary 0 ... strategies 5). */
    private static final int FIRST_FREE_ID = 10;

    private int next() {
        int id = FIRST_FREE_ID;
        while (reserved.contains(id)) {
            id++;
        }
        reserved.add(id);
        return id;
    }
}
