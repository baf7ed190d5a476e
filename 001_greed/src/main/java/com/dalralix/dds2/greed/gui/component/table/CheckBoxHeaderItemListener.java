/*
 * Applies the state of a table's header select-all checkbox to the check column of every row. Both
 * handlers unwrap a TableSorter to reach the underlying data model and then branch on that model's
 * type. itemStateChanged writes values straight into the model, skipping disabled positions and
 * orders, and stops at once for exposure models. actionPerformed goes through the view instead and
 * adds or removes each row from the table selection as it sets the value. If the table is null,
 * both handlers do nothing.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds2.greed.gui.component.alerter.AlerterTableModel;
import com.dalralix.dds2.greed.gui.component.exposure.ExposureTableModel;
import com.dalralix.dds2.greed.gui.component.orders.OrderCommonTableModel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableModel;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.components.table.renderers.CheckBoxTableHeaderCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckBoxHeaderItemListener implements ItemListener, ActionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckBoxHeaderItemListener.class);

    private JTable table;

    public CheckBoxHeaderItemListener(JTable table) {
        super();
        this.table = table;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        Object source = e.getSource();
        if (!(source instanceof AbstractButton))
            return;
        boolean statebool = (e.getStateChange() == ItemEvent.SELECTED);

        if (table == null || table.getRowCount()==0)
        {
            return;
        }
        TableModel tableModel = table.getModel();
        // dataModel starts as the table's model and is replaced by the sorter's wrapped model, so
        // the type checks below see the real model while the loop bound still comes from the
        // table.
        TableModel dataModel = tableModel;
        if(tableModel instanceof TableSorter)
        {
            dataModel = ((TableSorter)tableModel).getTableModel();
        }
        // The loop index i is used directly as the model row in every branch, and the typed
        // branches treat column 0 as the check column.
        for (int i = 0; i < table.getRowCount(); i++)
        {
            if(dataModel instanceof PositionsTableModel)
            {
                Position pos = ((PositionsTableModel)dataModel).getPosition(i);
                if(pos.isDisabled()==false)
                    dataModel.setValueAt(statebool, i,0);
            }
            else if(tableModel instanceof TableSorter && dataModel instanceof OrderCommonTableModel) {

            	OrderMessageExt order = (OrderMessageExt)dataModel.getValueAt(i, 0);

            	if(ProtocolUtils.isDisabled(order)==false) {
                    dataModel.setValueAt(statebool, i,0);
            	}
            }
            else if(dataModel instanceof ExposureTableModel)
            {
                // Exposure models return on the first row, so no rows change and the fire calls
                // below are skipped.
                return;
            }
            else if(dataModel instanceof AlerterTableModel)
            {
                dataModel.setValueAt(statebool, i,0);
            }
            else
            {
                // Other models are written through the table model, at the model index of the
                // column that has the default checkbox header id.
                tableModel.setValueAt(statebool, i, table.getColumn(CheckBoxTableHeaderCellRenderer.DEFAULT_CHECKBOX_HEADER_COLUMN_ID).getModelIndex());
            }
        }
        // A DefaultTableModel is also an AbstractTableModel, so such a model reaches both fire
        // calls.
        if(tableModel instanceof DefaultTableModel)
        {
            ((DefaultTableModel)tableModel).fireTableDataChanged();
        }
        if(tableModel instanceof AbstractTableModel)
        {
            ((AbstractTableModel)tableModel).fireTableDataChanged();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        if (!(source instanceof AbstractButton))
            return;
        // The source's selected state is the value applied to every row.
        JCheckBox checkBox = (JCheckBox) e.getSource();
        boolean statebool = checkBox.isSelected();
        if (table == null)
        {
            return;
        }
        // With no rows, only the header is repainted, so the header checkbox still shows its new
        // state.
        if (table.getRowCount()==0)
        {
            table.getTableHeader().repaint();
            return;
        }
        TableModel tableModel = table.getModel();
        TableModel dataModel = tableModel;
        if(tableModel instanceof TableSorter)
        {
            dataModel = ((TableSorter)tableModel).getTableModel();
        }
        for (int i = 0; i < table.getRowCount(); i++)
        {
            // Every known model type takes the same path, and any other model returns on the first
            // row, before the header repaint.
            if(dataModel instanceof ExposureTableModel)
            {
                setColumnCheckValue(statebool, i, 0);
            }
            else if(dataModel instanceof PositionsTableModel)
            {
                setColumnCheckValue(statebool, i, 0);
            }
            else if(dataModel instanceof OrderCommonTableModel) {
                setColumnCheckValue(statebool, i, 0);
            }
            else if(dataModel instanceof AlerterTableModel)
            {
                setColumnCheckValue(statebool, i, 0);
            }
            else
            {
                return;
            }
            table.repaint();
        }
        table.getTableHeader().repaint();
    }

    /**
     * Converts the model indexes to view indexes, keeps the row selection in step with the check,
     * and then sets the value through the view. For example, if the table's row sorter shows model
     * row 3 at view row 0, checking adds view row 0 to the selection and writes true there.
     */
    private void setColumnCheckValue(boolean statebool, int modelRow, int modelColumn) {
		int row = table.convertRowIndexToView(modelRow);
		int column = table.convertColumnIndexToView(modelColumn);
        if (statebool)
            table.addRowSelectionInterval(row,row);
        else
            table.removeRowSelectionInterval(row,row);
		table.setValueAt(statebool, row, column);
	}

}
