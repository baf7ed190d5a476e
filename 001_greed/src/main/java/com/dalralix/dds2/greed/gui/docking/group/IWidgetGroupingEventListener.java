package com.dalralix.dds2.greed.gui.docking.group;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;

/**
 * A widget that can be linked with others in a WidgetGroup and follows what its group does.
 * fromId is the panel id of the widget where the change was made.
 */
public interface IWidgetGroupingEventListener {

    boolean isGroupable();

    /** The group of the widget; null when it is in none. */
    WidgetGroup getGroup();

    void setGroup(WidgetGroup widgetGroup);

    void instrumentChanged(WidgetGroup fromGroup, int fromId, Instrument instrument);

    void periodChanged(WidgetGroup fromGroup, int fromId, JForexPeriod period);

    void sideChanged(WidgetGroup fromGroup, int fromId, OfferSide side);

    void scrollingChanged(WidgetGroup widgetGroup, int fromId, boolean isChartShiftActive, long time, int margin);

    void mouseCrossCursorChanged(WidgetGroup widgetGroup, int fromId, long time, double value, Instrument instrument);

    void measuringCandlesStarted(WidgetGroup widgetGroup, int fromId, long timeFrom, double valueFrom, Instrument instrument);

    void measuringCandlesChanged(WidgetGroup widgetGroup, int fromId, long timeTo, double valueTo, Instrument instrument);

    void measuringCandlesEnded(WidgetGroup widgetGroup, int fromId);
}
