/*
 * Rebuilds a period combo box from a list of periods and keeps its selection. periodsChanged adds
 * tick, one minute, one hour and daily when no period with the same interval is present, sorts the
 * list using JForexPeriod ordering, refills the combo, and passes the new list and the old
 * selection's index to the update listener. The no-argument overload feeds it the tick and
 * time-aggregation periods restored from the client settings storage.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.settings.period.ITimeSessionCmbItemUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

public class TimeSessionChangeListener {

    private JComboBox<Period> periodsCmb;
    /**
     * Read from the shared context when the object is created; getTimeSessions needs it to be
     * non-null by then.
     */
    private ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
    private ITimeSessionCmbItemUpdateListener updateListener;

    public TimeSessionChangeListener(JComboBox<Period> periodsCmb, ITimeSessionCmbItemUpdateListener updateListener) {
        super();
        this.periodsCmb = periodsCmb;
        this.updateListener = updateListener;
    }

    /**
     * Adds to newPeriods in place, so the caller must pass a modifiable list.
     */
    public void periodsChanged(List<Period> newPeriods) {
        // Captured before removeAllItems, which clears the current selection.
        Period selectedPeriod = (Period) periodsCmb.getSelectedItem();
        periodsCmb.removeAllItems();
        // Presence is tested by interval alone, so any period with the same interval as TICK
        // counts as present. An empty list receives all four periods.
        if (!containsCompareWithoutTimeZone(newPeriods, Period.TICK)) {
            newPeriods.add(Period.TICK);
        }
        if (!containsCompareWithoutTimeZone(newPeriods, Period.ONE_MIN)) {
            newPeriods.add(Period.ONE_MIN);
        }
        if (!containsCompareWithoutTimeZone(newPeriods, Period.ONE_HOUR)) {
            newPeriods.add(Period.ONE_HOUR);
        }
        if (!containsCompareWithoutTimeZone(newPeriods, Period.DAILY)) {
            newPeriods.add(Period.DAILY);
        }
        // Wrapping each period as a JForexPeriod, with TICKS for tick and time aggregation
        // otherwise, lets Collections.sort use JForexPeriod's ordering.
        List<JForexPeriod> jfPeriods = convertPeriodsToJFPeriods(newPeriods);
        Collections.sort(jfPeriods);
        newPeriods = convertJForexPeriodsToPeriods(jfPeriods);


        for (Period p : newPeriods) {
            periodsCmb.addItem(p);
        }
        // Stays 0 when the old selection is missing from the new list. The search uses equals,
        // like the contains check, so it finds the entry whenever contains is true.
        int selectedIndex = 0;
        if (newPeriods.contains(selectedPeriod)) {
            for (int x = 0; x < newPeriods.size(); x++) {
                Period pp = newPeriods.get(x);
                if (pp.equals(selectedPeriod)) {
                    selectedIndex = x;
                    break;
                }
            }
        }
        // The previous object is passed back as is; only the index given to the listener falls
        // back to 0 when it is gone.
        periodsCmb.setSelectedItem(selectedPeriod);
        updateListener.updateListSelectionForTimeSessionCmb(newPeriods, selectedIndex);
    }

    private List<JForexPeriod> convertPeriodsToJFPeriods(List<Period> newPeriods) {
        List<JForexPeriod> jfPeriods = new ArrayList<JForexPeriod>();
        if (newPeriods == null) {
            return jfPeriods;
        }
        for (Period period : newPeriods) {
            if (Period.TICK.equals(period)) {
                jfPeriods.add(new JForexPeriod(DataType.TICKS, Period.TICK));
            } else {
                jfPeriods.add(new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, period));
            }
        }
        return jfPeriods;
    }

    private List<Period> convertJForexPeriodsToPeriods(List<JForexPeriod> jfPeriods) {
        List<Period> periods = new ArrayList<Period>();
        if (jfPeriods == null) {
            return periods;
        }
        for (JForexPeriod jfPeriod : jfPeriods) {
            periods.add(jfPeriod.getPeriod());
        }
        return periods;
    }

    /**
     * A null period gives false, and so does an empty list, because the loop never runs.
     */
    private boolean containsCompareWithoutTimeZone(List<Period> periods, Period period) {
        for (Period pp : periods) {
            if (period == null) {
                return false;
            }
            if (pp.getInterval() == period.getInterval()) {
                return true;
            }
        }
        return false;
    }

    public void periodsChanged() {
        periodsChanged(getTimeSessions());
    }

    public List<Period> getTimeSessions() {
        List<JForexPeriod> jfPeriods = settingsStorage.restoreChartPeriods();
        List<Period> timePeriods = new ArrayList<Period>();
        if (jfPeriods != null) {
            for (JForexPeriod jfPeriod : jfPeriods) {
                if (DataType.TICKS.equals(jfPeriod.getDataType()) || DataType.TIME_PERIOD_AGGREGATION.equals(jfPeriod.getDataType())) {
                    Period pp = jfPeriod.getPeriod();
                    // A tick or time-aggregation entry with no period is treated as TICK.
                    if (pp == null) {
                        pp = Period.TICK;
                    }
                    // Skips repeats by equals, keeping the order of first appearance from storage.
                    if (!timePeriods.contains(pp)) {
                        timePeriods.add(pp);
                    }
                }
            }
        }
        return timePeriods;
    }

}
