/*
 * Shows the day of the filter's SPECIFIC_DATE time frame and writes a picked day back to it. The
 * constructor registers dateChosen for "date" changes and then calls checkTimeFrame, which any
 * caller can repeat after the filter's time frame changes. The updating flag is shared by both:
 * while checkTimeFrame sets the shown date, dateChosen ignores the change it fires. toUtcDay and
 * fromUtcDay map between a local calendar day and a UTC midnight with the same day number.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.NewsFilter;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks the day of the SPECIFIC_DATE time frame: the chosen day is written to the filter as a UTC
 * midnight and the filter function is called.
 */
public class FromDateChooser extends JDateChooser {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(FromDateChooser.class);

    private final NewsFilter newsFilter;
    private final Callable<Void> filterFunction;
    /**
     * True only inside checkTimeFrame, so a date it sets does not go back into the filter or call
     * the filter function.
     */
    private boolean updating;

    public FromDateChooser(NewsFilter newsFilter, Callable<Void> filterFunction) {
        super(new Date(), "yyyy-MM-dd");
        this.newsFilter = newsFilter;
        this.filterFunction = filterFunction;
        // Days after today cannot be picked.
        getJCalendar().setMaxSelectableDate(new Date());
        addPropertyChangeListener("date", event -> dateChosen((Date) event.getNewValue()));
        // Sets the enabled state and the shown day from the filter as it is at construction.
        checkTimeFrame();
    }

    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    /** Enabled only for SPECIFIC_DATE; then shows the filter's day, or today when it has none. */
    public void checkTimeFrame() {
        boolean specificDate = NewsFilter.TimeFrame.SPECIFIC_DATE == newsFilter.getTimeFrame();
        setEnabled(specificDate);
        if (specificDate) {
            updating = true;
            try {
                Date from = newsFilter.getFrom();
                if (from == null) {
                    // A filter without a day gets today, so both the filter and the chooser show
                    // the same day.
                    newsFilter.setFrom(toUtcDay(new Date()));
                    setDate(new Date());
                } else {
                    setDate(fromUtcDay(from));
                }
            } finally {
                updating = false;
            }
        }
    }

    private void dateChosen(Date date) {
        // A cleared field (null date) or any other time frame leaves the filter unchanged.
        if (updating || date == null || NewsFilter.TimeFrame.SPECIFIC_DATE != newsFilter.getTimeFrame()) {
            return;
        }
        Date day = toUtcDay(date);
        // Picking the day the filter already holds does not run the filter again.
        if (!day.equals(newsFilter.getFrom())) {
            newsFilter.setFrom(day);
            try {
                filterFunction.call();
            } catch (Exception e) {
                LOGGER.warn("Unable to call filter function", e);
            }
        }
    }

    /** The local calendar day of the date, as midnight UTC of the same day number. */
    static Date toUtcDay(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the result is exactly midnight: 23:30 local on the
        // 14th in UTC+2 gives 00:00 UTC on the 14th, not 21:30 UTC.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTime();
    }

    private static Date fromUtcDay(Date day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(day);
        Calendar local = Calendar.getInstance();
        // Cleared for the same reason, so the shown date is local midnight of the stored day
        // number.
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }
}
