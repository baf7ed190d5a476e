/*
 * Renders a list of calendar details in a text area, one detail per line. Which field of each
 * detail is shown is picked by mapping the model column index to a CalendarColumn. Each render
 * resizes the table row to fit the detail count. A red border is added when the table model
 * reports the row as highlighted.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.ICalendarMessage;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.CalendarColumn;
import com.dalralix.ui.components.textarea.CommonTextArea;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class MultiLineDetailsRenderer extends AbstractHighlightedTableCellRenderer<JTextArea> {
    private static final Border RED_BORDER = BorderFactory.createLineBorder(Color.RED);
        
    public MultiLineDetailsRenderer() {
        super(new CommonTextArea());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        
        final List<ICalendarMessage.Detail> details = (List<ICalendarMessage.Detail>) value;
        final int detailCount = details == null ? 0 : details.size();
        // The default row height is multiplied by the detail count. For example, 3 details at 16
        // pixels give 48. A null or empty list still gets one row.
        int rowHeight = Math.max(1, detailCount) * table.getRowHeight();
        // Setting the height only when it differs avoids resizing and repainting the table on
        // every render, since each call would trigger another paint.
        if (table.getRowHeight(rowIndex) != rowHeight) {
            table.setRowHeight(rowIndex, rowHeight);            
        }
        
        final JTextArea comp = (JTextArea) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
        // The text area is sized to the same line count as the row height above.
        comp.setRows(Math.max(1, detailCount));        
        
        // The view row is converted to a model row, so highlighting stays correct when the table
        // is sorted. The model must be a DJNewsTableModel.
        if (((DJNewsTableModel)table.getModel()).isHighlighted(table.convertRowIndexToModel(rowIndex))) {
            comp.setBorder(RED_BORDER);            
        }
        return comp;
    }
    
    @Override
    protected void customizeTextComponent() {
        final JTextArea textArea = getTextComponent();
        textArea.setEditable(false);
        textArea.setLineWrap(false);    //NOSONAR    
    }
    
    @Override
    @SuppressWarnings("unchecked")
    protected String getValue(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        final StringBuilder sb = new StringBuilder();
        final List<ICalendarMessage.Detail> details = (List<ICalendarMessage.Detail>) value;
        // Assumes model column order matches CalendarColumn declaration order. A model index
        // beyond the enum throws ArrayIndexOutOfBoundsException.
        final CalendarColumn column = CalendarColumn.values()[table.convertColumnIndexToModel(columnIndex)];
        
        if (details != null) {
            for (ICalendarMessage.Detail detail : details) {
                String columnValue = getValue(detail, column);
                // A null field still gets its line separator, so line n shows detail n in every
                // column. For example, two details with a null first value give an empty line,
                // then the second value, then a separator.
                if (columnValue != null) {
                    sb.append(columnValue);
                }                
                sb.append(System.getProperty("line.separator"));//NOSONAR
            }
        }
        
        return sb.toString();
    }
    
    private String getValue(final ICalendarMessage.Detail detail, final CalendarColumn column) {
        switch(column) {
            case ACTUAL: 
                return detail.getActual();
            case DESCRIPTION:
                return detail.getDescription();
            case EXPECTED: 
                return detail.getExpected();
            case PREVIOUS:
                return detail.getPrevious();
            default: 
                // Any column without a detail field, such as a non-detail column, shows "?".
                return "?";
        }
    }
    
}
