/*
 * Shows one row per alert from an AlerterTableModel through a TableRowSorter, so every view row or
 * column index is converted before it reaches the model. The check column stores no flag of its
 * own: its box is drawn from the row selection, and a click in it changes that selection through
 * the setValueAt override. The header box and the selection listener keep each other in step, and
 * a click in the close column hands that row's alert to AlertsManager for deletion.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.components.table.editors.CheckBoxTableCellEditor;
import com.dalralix.ui.components.table.renderers.CheckBoxCellRenderer;
import com.dalralix.ui.components.table.renderers.CheckBoxTableHeaderCellRenderer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * The alerts table: a check column that follows the row selection, combo editors for condition and status, and a
 * close column that deletes the alert of its row.
 */
public class AlerterTable extends CommonTable {

    private final JCheckBox headerCheckBox = new JCheckBox();

    public AlerterTable(AlerterTableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRowSorter(new TableRowSorter<>(model));
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            // The identifier is looked up by the column's model index rather than by i, so it
            // stays right even if the view order differs.
            column.setIdentifier(AlerterTableModel.COLUMN_IDS[column.getModelIndex()]);
        }
        TableColumn check = getColumnModel().getColumn(AlerterTableModel.COLUMN_CHECK);
        check.setCellRenderer(new CheckBoxCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // Passes isSelected where the cell value would go, because the model's value here
                // is the Alert itself; the box therefore shows whether the row is selected.
                return super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);
            }
        });
        check.setCellEditor(new CheckBoxTableCellEditor());
        // The header box acts on the whole table; the selection listener below then brings its own
        // state back in line.
        headerCheckBox.addActionListener(e -> {
            if (headerCheckBox.isSelected()) {
                selectAll();
            } else {
                clearSelection();
            }
        });
        check.setHeaderRenderer(new CheckBoxTableHeaderCellRenderer(this, headerCheckBox, check.getIdentifier(),
            false, true, false, true));
        // Only the condition and status columns get combo editors; price and comment are edited
        // with whatever editor the base table gives.
        getColumnModel().getColumn(AlerterTableModel.COLUMN_CONDITION).setCellEditor(
            new ComboBoxEditor<>(Condition.values(), this));
        getColumnModel().getColumn(AlerterTableModel.COLUMN_STATUS).setCellEditor(
            new ComboBoxEditor<>(new AlertStatus[] {AlertStatus.ACTIVE, AlertStatus.INACTIVE}, this));
        getColumnModel().getColumn(AlerterTableModel.COLUMN_CLOSE).setCellRenderer(new CloseAlertCellRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                // rowAtPoint and columnAtPoint return -1 outside the cells, and columns may be
                // moved, so the model column is checked. A single click anywhere in a close cell
                // deletes, with no confirmation.
                if (row >= 0 && column >= 0 && convertColumnIndexToModel(column) == AlerterTableModel.COLUMN_CLOSE) {
                    // The view row is converted because sorting and filtering change the row
                    // order.
                    AlertsManager.getInstance().deleteAlert(getModel().getAlert(convertRowIndexToModel(row)));
                }
            }
        });
        // The repaint makes the check column redraw its boxes from the new selection.
        getSelectionModel().addListSelectionListener(e -> {
            updateCheckColumnHeader();
            repaint();
        });
    }

    @Override
    public AlerterTableModel getModel() {
        return (AlerterTableModel) super.getModel();
    }

    /** The alerts of the checked (selected) rows. */
    public List<Alert> getCheckedAlerts() {
        List<Alert> checked = new ArrayList<>();
        for (int row : getSelectedRows()) {
            // getSelectedRows gives view indices, so each is mapped to its model row before the
            // alert is read.
            checked.add(getModel().getAlert(convertRowIndexToModel(row)));
        }
        return checked;
    }

    /** A checked box of the check column selects its row; the header box is checked while every row is. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Check-column edits never reach the model; they only add or remove that one view row in
        // the selection.
        if (convertColumnIndexToModel(column) == AlerterTableModel.COLUMN_CHECK) {
            if (Boolean.TRUE.equals(value)) {
                addRowSelectionInterval(row, row);
            } else {
                removeRowSelectionInterval(row, row);
            }
            updateCheckColumnHeader();
        } else {
            super.setValueAt(value, row, column);
        }
    }

    public void updateCheckColumnHeader() {
        // Counts view rows, which are the rows left after filtering, and an empty table leaves the
        // header unchecked. For example, with 3 of 5 alerts shown and all 3 selected, the header
        // box is checked.
        boolean all = getRowCount() > 0 && getSelectedRowCount() == getRowCount();
        // setSelected fires no action event, so changing the box here does not run selectAll or
        // clearSelection again.
        if (headerCheckBox.isSelected() != all) {
            headerCheckBox.setSelected(all);
        }
        // The header is null when the table has none, such as when it is not in a scroll pane.
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
    }

    /** Ends an edit in progress, keeping its value. */
    public void stopCellEditing() {
        if (isEditing()) {
            // getCellEditor is null when nothing is being edited, hence the isEditing check;
            // stopping the edit passes its value to setValueAt.
            getCellEditor().stopCellEditing();
        }
    }
}
