package com.dalralix.dds2.greed.gui.component.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: rows come in the order of one column's values (ascending or
 * descending), or in the model's order while no column is chosen. Reads and writes go to the
 * model row behind each view row; the view follows every change of the model.
 */
public class TableSorter extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final TableModel tableModel;
    private final List<Integer> viewToModel = new ArrayList<>();
    private int sortingColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(e -> {
            sort();
            fireTableChanged(new TableModelEvent(this));
        });
        sort();
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sort() {
        viewToModel.clear();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            viewToModel.add(row);
        }
        if (sortingColumn >= 0) {
            Comparator<Integer> byValue = (a, b) -> {
                Object x = tableModel.getValueAt(a, sortingColumn);
                Object y = tableModel.getValueAt(b, sortingColumn);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x instanceof Comparable ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
            };
            viewToModel.sort(ascending ? byValue : byValue.reversed());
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
