/*
 * Checkbox renderer for row-check columns that draws the box disabled for disabled positions,
 * orders and exposures, and ignores incoming values while the box is disabled.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds2.greed.gui.component.exposure.ExposureTableModel;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.components.table.renderers.CheckBoxCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer for "checkbox" column in position and orders table
 */
public class ClientCheckBoxCellRenderer extends CheckBoxCellRenderer
{
    private static final long serialVersionUID = 1L;
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The cell's selection flag is passed to the base renderer as the value, so the cell's own
        // object is used only to decide the enabled state.
        super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);
        // A null value, or any type not listed below, leaves the enabled state from the previously
        // rendered cell in place.
        if (value==null)
            return this;
        if (value instanceof Position)
        {
            Position pos = (Position)value;
            setEnabled(!pos.isDisabled());                    
        }
        else if (value instanceof OrderMessageExt) {
        	
        	OrderMessageExt om = (OrderMessageExt)value;
        	setEnabled(!ProtocolUtils.isDisabled(om));
        }
        else if (value instanceof ExposureTableModel.ExposureHolder)
        {
            ExposureTableModel.ExposureHolder exh = (ExposureTableModel.ExposureHolder)value;
            setEnabled(!exh.isDisabled());
        }
        return this;
    }
    
    /**
     * Disabled boxes keep their previous check, and non-Boolean values are ignored.
     */
    protected void setValue(Object value){
        if(value instanceof Boolean && isEnabled()) {
            this.setSelected((Boolean) value);
        }        
    }
}
