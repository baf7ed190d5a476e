// Stand-in for the UI library's calendar date limits: the range of dates a date chooser accepts.
package com.dalralix.ui.components.calendar;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private Date minSelectableDate;
    private Date maxSelectableDate;

    /** Dates from the year 1900 to the year 9999. */
    public DateUtil() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        minSelectableDate = calendar.getTime();
        calendar.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
        maxSelectableDate = calendar.getTime();
    }

    /** Whether the date lies within the accepted range. */
    public boolean checkDate(Date date) {
        return date != null && !date.before(minSelectableDate) && !date.after(maxSelectableDate);
    }
}
