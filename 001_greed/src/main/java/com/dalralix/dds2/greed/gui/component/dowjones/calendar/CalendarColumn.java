/*
 * Defines the economic calendar's columns as enum constants. Each constant carries a
 * ColumnDescriptor that gives the table its title key, content class, widths and sorting; DATE and
 * COUNTRY are marked sortable, and DATE carries the initial ascending order. getValue turns a
 * calendar message into the cell value of one column. The model calls it on the constant whose
 * ordinal equals the column index, so the order of the constants is the column order.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.calendar;

import com.dalralix.api.ICalendarMessage;
import com.dalralix.dds2.greed.gui.component.dowjones.IColumn;
import com.dalralix.dds2.greed.gui.table.renderers.Link;
import com.dalralix.ui.components.table.ColumnDescriptor;

import java.util.Date;
import java.util.List;

import javax.swing.SortOrder;

/**
 * The columns of the economic calendar, in model order. The detail columns hold the event's
 * figures, one line each.
 */
public enum CalendarColumn implements IColumn<ICalendarMessage> {

    @ColumnDescriptor(title = "column.event.date", contentClass = Date.class, width = 110, maxWidth = 130, sortable = true, sortOrder = SortOrder.ASCENDING)
    DATE,

    @ColumnDescriptor(title = "column.country", contentClass = String.class, width = 60, maxWidth = 80, sortable = true)
    COUNTRY,

    @ColumnDescriptor(title = "column.event", contentClass = String.class, width = 250)
    EVENT,

    @ColumnDescriptor(title = "column.description", contentClass = List.class, width = 200)
    DESCRIPTION,

    @ColumnDescriptor(title = "column.actual", contentClass = List.class, width = 70)
    ACTUAL,

    @ColumnDescriptor(title = "column.expected", contentClass = List.class, width = 70)
    EXPECTED,

    @ColumnDescriptor(title = "column.previous", contentClass = List.class, width = 70)
    PREVIOUS,

    @ColumnDescriptor(title = "column.link", contentClass = Link.class, width = 60)
    LINK;

    @Override
    public Object getValue(ICalendarMessage message) {
        switch (this) {
            case DATE:
                // The event date is wrapped as milliseconds in a Date so that the table's Date
                // renderer draws it.
                return new Date(message.getEventDate());
            case COUNTRY:
                return message.getCountry();
            case EVENT:
                return message.getHeader();
            case LINK:
                // There is no link without a URL; the URL is passed as both Link arguments.
                return message.getEventURL() == null ? null : new Link(message.getEventURL(), message.getEventURL());
            default:
                // DESCRIPTION, ACTUAL, EXPECTED and PREVIOUS all get the same details list, which
                // fits their List content class.
                return message.getDetails();
        }
    }
}
