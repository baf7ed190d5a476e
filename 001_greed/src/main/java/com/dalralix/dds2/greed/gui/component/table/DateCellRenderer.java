/*
 * Renders Long millisecond timestamps and Date values as formatted text. It uses the format given
 * through setFormat when one is set and the platform date format otherwise, and passes any other
 * value through unchanged.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds2.greed.GreedContext;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Used to set format of date in table cell
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

    private SimpleDateFormat format;
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof Long) {
            // A Long is read as milliseconds since the epoch, so 0 becomes the epoch instant
            // before formatting.
            value = new Date((Long)value);
        }
        if (!(value instanceof Date))
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Date date = (Date)value;
        // The format is null until setFormat is called, and in that case the shared platform
        // format is used.
        if (format!=null)
        {
            String text = format.format(date);
            return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        }
        String text = GreedContext.PLATFORM_DATE_FORMAT.format(date);
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }

    public void setFormat(SimpleDateFormat format)
    {
        this.format = format;
    }
}
