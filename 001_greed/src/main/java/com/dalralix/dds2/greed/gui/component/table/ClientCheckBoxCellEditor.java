/*
 * Checkbox cell editor that enables or disables its single shared checkbox according to the row
 * object in the cell, so disabled positions, orders and exposures cannot be toggled. The value it
 * reports is the box's selected state.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.component.exposure.ExposureTableModel;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.components.table.editors.CheckBoxTableCellEditor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTable;

public class ClientCheckBoxCellEditor extends CheckBoxTableCellEditor {
    /**
     * This is the editor's own component, cast once and reused for every cell. Its enabled state
     * carries over between calls wherever a branch below does not reset it, as with null values
     * and alerts.
     */
    JCheckBox chb = (JCheckBox) getComponent();
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value==null)
            return chb;
        if (value instanceof Position)
        {
            Position pos = (Position)value;
            chb.setEnabled(!pos.isDisabled());
            // The check mirrors whether the cell is selected, not a stored value.
            chb.setSelected(isSelected);                    
        }
        else if (value instanceof OrderMessageExt) {

        	OrderMessageExt om = (OrderMessageExt)value;
        	chb.setEnabled(!ProtocolUtils.isDisabled(om));
        	chb.setSelected(isSelected);
        }
        else if (value instanceof ExposureTableModel.ExposureHolder)
        {
            ExposureTableModel.ExposureHolder exh = (ExposureTableModel.ExposureHolder)value;
            chb.setEnabled(!exh.isDisabled());
            chb.setSelected(isSelected);
        }
        else if (value instanceof Alert)
        {
        	Alert alert = Alert.class.cast(value);
            chb.setSelected(isSelected);
        }
        return chb;
    }
    @Override
    public Object getCellEditorValue()
    {
        // The result is always a Boolean taken from the box, and the table writes it back into the
        // model when editing stops.
        return chb.isSelected();
    }
    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return super.isCellEditable(anEvent);
    }
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // Returning false keeps a click on the box from changing the table's row selection.
        return false;
    }
}
