/*
 * Turns a named interval into millisecond bounds. calculateFrom and calculateTo take the current
 * moment in the source zone, snap it to the start or end of a day, week or month, then print that
 * instant as target-zone wall-clock text and parse the text as GMT. For CUSTOM, both skip this and
 * shift the given time through convertTimeToDifferentTimeZone, which is the only path that reads
 * the time argument.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.JFTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HDMDateParser {

    static long calculateFrom(IntervalDescriptorEnum intervalDescriptor, JFTimeZone sourceTimeZone, Long time, JFTimeZone targetTimeZone) throws ParseException {
        // The calendar is in the source zone, so midnight and the week or month edges are those of
        // the source zone.
        Calendar sourceCalendar = Calendar.getInstance(sourceTimeZone.getTimeZone());

        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        targetFormat.setTimeZone(targetTimeZone.getTimeZone());
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // Parsing as GMT gives a value whose GMT reading equals the target-zone wall clock. For
        // example, with a UTC+2 target, 00:00 UTC prints as 02:00 and comes back two hours later
        // than the real instant.
        sourceFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (IntervalDescriptorEnum.CUSTOM.equals(intervalDescriptor)) {
            return convertTimeToDifferentTimeZone(sourceTimeZone, time, targetTimeZone);
        }

        // Truncates now to midnight; descriptors not matched below keep today's midnight.
        sourceCalendar.setTime(new Date());
        sourceCalendar.set(Calendar.MILLISECOND, 0);
        sourceCalendar.set(Calendar.SECOND, 0);
        sourceCalendar.set(Calendar.MINUTE, 0);
        sourceCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // Weeks are taken to start on Monday, whatever the default locale says.
        sourceCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        if (IntervalDescriptorEnum.CURRENT_WEEK.equals(intervalDescriptor)) {
            // With Monday as the first day, this lands on the Monday of the current week.
            sourceCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        } else if (IntervalDescriptorEnum.CURRENT_MONTH.equals(intervalDescriptor)) {
            sourceCalendar.set(Calendar.DAY_OF_MONTH, 1);

        } else if (IntervalDescriptorEnum.YESTERDAY.equals(intervalDescriptor)) {
            // add on DAY_OF_WEEK moves a whole day, so this steps back one day, even across a week
            // or month end.
            sourceCalendar.add(Calendar.DAY_OF_WEEK, -1);

        } else if (IntervalDescriptorEnum.PREVIOUS_WEEK.equals(intervalDescriptor)) {
            // Goes one week back, then to that week's Monday.
            sourceCalendar.add(Calendar.WEEK_OF_MONTH, -1);
            sourceCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        } else if (IntervalDescriptorEnum.PREVIOUS_MONTH.equals(intervalDescriptor)) {
            sourceCalendar.add(Calendar.MONTH, -1);
            sourceCalendar.set(Calendar.DATE, 1);
        }

        String clientsTime = targetFormat.format(sourceCalendar.getTime());
        return sourceFormat.parse(clientsTime).getTime();
    }

    static long calculateTo(IntervalDescriptorEnum intervalDescriptor, JFTimeZone sourceTimeZone, Long time, JFTimeZone targetTimeZone) throws ParseException {
        Calendar sourceCalendar = Calendar.getInstance(sourceTimeZone.getTimeZone());

        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        targetFormat.setTimeZone(targetTimeZone.getTimeZone());
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (IntervalDescriptorEnum.CUSTOM.equals(intervalDescriptor)) {
            return convertTimeToDifferentTimeZone(sourceTimeZone, time, targetTimeZone);
        }

        sourceCalendar.setTime(new Date());
        // Sets the end of today, 23:59:59.999; descriptors not matched below, such as the current
        // week or month, end at today.
        sourceCalendar.set(Calendar.MILLISECOND, 999);
        sourceCalendar.set(Calendar.SECOND, 59);
        sourceCalendar.set(Calendar.MINUTE, 59);
        sourceCalendar.set(Calendar.HOUR_OF_DAY, 23);
        sourceCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        if (IntervalDescriptorEnum.YESTERDAY.equals(intervalDescriptor)) {
            sourceCalendar.add(Calendar.DAY_OF_WEEK, -1);

        } else if (IntervalDescriptorEnum.PREVIOUS_WEEK.equals(intervalDescriptor)) {
            // Monday of this week minus one day gives Sunday at 23:59:59.999, the end of the
            // previous week.
            sourceCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            sourceCalendar.add(Calendar.DAY_OF_WEEK, -1);

        } else if (IntervalDescriptorEnum.PREVIOUS_MONTH.equals(intervalDescriptor)) {
            // The first of this month minus one day gives the last day of the previous month.
            sourceCalendar.set(Calendar.DATE, 1);
            sourceCalendar.add(Calendar.DATE, -1);
        }

        String clientsTime = targetFormat.format(sourceCalendar.getTime());
        return sourceFormat.parse(clientsTime).getTime();
    }

    public static long convertTimeToDifferentTimeZone(JFTimeZone sourceTimeZone, long time, JFTimeZone targetTimeZone) throws ParseException {
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        targetFormat.setTimeZone(targetTimeZone.getTimeZone());
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        sourceFormat.setTimeZone(sourceTimeZone.getTimeZone());

        // Prints the instant as target-zone wall clock and reads it back as source-zone wall
        // clock, which adds the target offset and subtracts the source offset. For example, with
        // source UTC and target UTC+3, 00:00 UTC returns 03:00 UTC. SSS keeps the milliseconds.
        String source = targetFormat.format(new Date(time));
        return sourceFormat.parse(source).getTime();
    }
}
