/*
 * Presents a table model through a row map that is rebuilt from the model's row count, so view row
 * n reads and writes model row n. The constructor subscribes to the model and builds the map once.
 * Each later model event rebuilds the map and is passed on as a whole-table change, so listeners
 * of this view never see a row count the map lacks.
 */
package com.dalralix.dds2.greed.gui.component.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A view of a table model, its rows in the model's order. Reads and writes go to the model row
 * behind each view row; the view follows every change of the model.
 */
public class TableSorter extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final TableModel tableModel;
    /**
     * Index i holds the model row shown at view row i; its size is the view's row count.
     */
    private final List<Integer> viewToModel = new ArrayList<>();

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        // Rebuilding before firing keeps getRowCount in step with the model when this view's
        // listeners read it: a model grown from 3 to 5 rows is mapped 0..4 before the event goes
        // out.
        tableModel.addTableModelListener(e -> {
            sort();
            fireTableChanged(new TableModelEvent(this));
        });
        sort();
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    private void sort() {
        viewToModel.clear();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            viewToModel.add(row);
        }
    }

    private int modelIndex(int viewRow) {
        return viewToModel.get(viewRow);
    }

    @Override
    public int getRowCount() {
        return viewToModel.size();
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
