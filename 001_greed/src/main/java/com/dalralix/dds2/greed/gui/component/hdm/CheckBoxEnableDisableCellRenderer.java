/*
 * Draws a table check box through the parent renderer and then enables the drawn component only
 * when the table reports the cell as editable, so read-only cells appear greyed out.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.ui.components.table.renderers.CheckBoxCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A check box cell that is greyed out while its cell cannot be edited.
 */
public class CheckBoxEnableDisableCellRenderer extends CheckBoxCellRenderer {

    private static final long serialVersionUID = 1L;

    public CheckBoxEnableDisableCellRenderer(int alignment) {
        setHorizontalAlignment(alignment);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // This is set on every call, to true as well as false, so the look follows the table's
        // current editability for this exact row and column.
        component.setEnabled(table.isCellEditable(row, column));
        return component;
    }
}
