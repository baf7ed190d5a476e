/*
 * Breaks an epoch-millisecond timestamp into GMT hour of day, minute, second and a three-letter
 * weekday name. Every getter first loads its argument into one shared calendar and then reads a
 * single field, so no call depends on an earlier one.
 */
package com.dalralix.dds2.greed.gui.component.tickwatch;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class GlobalTimer {

    /**
     * Reused by every getter; each call overwrites its time, so it keeps no useful state between
     * calls.
     */
    private GregorianCalendar calendar;

    public GlobalTimer() {
        // A zero offset with no daylight rules gives plain UTC: 90061000 ms yields hour 1, minute
        // 1, second 1, on Friday.
        SimpleTimeZone zone = new SimpleTimeZone(0, "GMT");
        calendar = new GregorianCalendar(zone);

    }

    public int getHourOfDay(long ctime){
        calendar.setTimeInMillis(ctime);
        int dhour = calendar.get(Calendar.HOUR_OF_DAY);
        return dhour;
    }

    public int getMinutesOfHour(long ctime){
        calendar.setTimeInMillis(ctime);
        int dmin = calendar.get(Calendar.MINUTE);
        return dmin;
    }

    public String getDayOfWeek(long ctime){
        calendar.setTimeInMillis(ctime);
        int dofw = calendar.get(Calendar.DAY_OF_WEEK);

        // Returned only if the weekday field falls outside Sunday to Saturday, via the default
        // branch.
        String sdofw = "XYZ";
        switch(dofw){
            case Calendar.MONDAY : sdofw = "MON"; break;
            case Calendar.TUESDAY : sdofw = "TUE"; break;
            case Calendar.WEDNESDAY : sdofw = "WED"; break;
            case Calendar.THURSDAY : sdofw = "THU"; break;
            case Calendar.FRIDAY : sdofw = "FRI"; break;
            case Calendar.SATURDAY : sdofw = "SAT"; break;
            case Calendar.SUNDAY : sdofw = "SUN"; break;
            default:break;
        }
        return sdofw;

    }

    public int getSeconds(long time){
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.SECOND);
    }

}
