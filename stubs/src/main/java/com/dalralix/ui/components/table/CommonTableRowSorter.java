// Stand-in for the UI library's table row sorter: sorts and filters the rows of a table model like Swing's table row sorter, with its mappings and steps open to subclasses.
package com.dalralix.ui.components.table;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class CommonTableRowSorter<M extends TableModel> extends RowSorter<M> {

    /**
     * Fixed at three here; Swing's DefaultRowSorter also starts at three but lets setMaxSortKeys
     * change it.
     */
    private static final int MAX_SORT_KEYS = 3;

    private final M model;
    private final ModelWrapper modelWrapper = new ModelWrapper();
    private final Map<Integer, Comparator<?>> comparators = new HashMap<>();
    private final Set<Integer> unsortable = new HashSet<>();
    private List<SortKey> sortKeys = Collections.emptyList();
    /**
     * Nothing in this stub assigns the filter, so it stays null and no row is ever filtered out;
     * Swing's DefaultRowSorter takes a filter through setRowFilter.
     */
    private RowFilter<? super M, ? super Integer> rowFilter;
    private boolean[] useToString = new boolean[0];
    private Comparator<?>[] sortComparators = new Comparator<?>[0];

    /** The sort keys in use, without the unsorted ones. */
    protected SortKey[] cachedSortKeys = new SortKey[0];
    /** Whether an update of rows sorts again. */
    protected boolean sortsOnUpdates;
    /** Whether a sort has run since the last change of the model's structure. */
    protected boolean sorted;

    /** View index to model row; null while every row shows in model order. */
    private Row[] viewToModel;
    /** Model row to view index (-1 when filtered out); null while every row shows in model order. */
    private int[] modelToView;

    public CommonTableRowSorter(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    protected ModelWrapper getModelWrapper() {
        return modelWrapper;
    }

    /**
     * The column is not checked here, nor in getComparator, setSortable or isSortable; Swing's
     * DefaultRowSorter throws IndexOutOfBoundsException for a column outside the model in each of
     * them.
     */
    public void setComparator(int column, Comparator<?> comparator) {
        comparators.put(column, comparator);
    }

    /** The column's own comparator; else text order for strings, natural order for comparable classes, text order of toString for the rest. */
    public Comparator<?> getComparator(int column) {
        Comparator<?> comparator = comparators.get(column);
        if (comparator != null) {
            return comparator;
        }
        Class<?> columnClass = model.getColumnClass(column);
        if (columnClass != String.class && Comparable.class.isAssignableFrom(columnClass)) {
            return Comparator.naturalOrder();
        }
        return Collator.getInstance();
    }

    public void setSortable(int column, boolean sortable) {
        if (sortable) {
            unsortable.remove(column);
        } else {
            unsortable.add(column);
        }
    }

    public boolean isSortable(int column) {
        return !unsortable.contains(column);
    }

    public void setSortsOnUpdates(boolean sortsOnUpdates) {
        this.sortsOnUpdates = sortsOnUpdates;
    }

    public RowFilter<? super M, ? super Integer> getRowFilter() {
        return rowFilter;
    }

    @Override
    public List<? extends SortKey> getSortKeys() {
        return sortKeys;
    }

    @Override
    public void setSortKeys(List<? extends SortKey> keys) {
        // Keys are taken without checks; Swing's DefaultRowSorter throws IllegalArgumentException
        // for a null key or a key whose column is outside the model.
        List<SortKey> newKeys = keys == null ? Collections.<SortKey>emptyList() : Collections.unmodifiableList(new ArrayList<SortKey>(keys));
        if (!newKeys.equals(sortKeys)) {
            sortKeys = newKeys;
            fireSortOrderChanged();
            sort();
        }
    }

    /** The column becomes the first sort key, ascending, or turns round if it already is. */
    @Override
    public void toggleSortOrder(int column) {
        if (!isSortable(column)) {
            return;
        }
        List<SortKey> keys = new ArrayList<>(getSortKeys());
        SortOrder order = SortOrder.ASCENDING;
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getColumn() == column) {
                if (i == 0 && keys.get(i).getSortOrder() == SortOrder.ASCENDING) {
                    order = SortOrder.DESCENDING;
                }
                keys.remove(i);
                break;
            }
        }
        keys.add(0, new SortKey(column, order));
        while (keys.size() > MAX_SORT_KEYS) {
            keys.remove(keys.size() - 1);
        }
        setSortKeys(keys);
    }

    @Override
    public int convertRowIndexToView(int index) {
        if (modelToView == null) {
            checkIndex(index, getModelWrapper().getRowCount());
            return index;
        }
        return modelToView[index];
    }

    @Override
    public int convertRowIndexToModel(int index) {
        if (viewToModel == null) {
            checkIndex(index, getModelWrapper().getRowCount());
            return index;
        }
        return viewToModel[index].modelIndex;
    }

    private static void checkIndex(int index, int count) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Invalid index");
        }
    }

    @Override
    public int getViewRowCount() {
        return viewToModel == null ? getModelWrapper().getRowCount() : viewToModel.length;
    }

    @Override
    public int getModelRowCount() {
        return getModelWrapper().getRowCount();
    }

    /** Sorts and filters all rows again and tells the listeners. */
    public void sort() {
        sorted = true;
        int[] lastViewToModel = getViewToModelAsInts(viewToModel);
        updateUseToString();
        if (isUnsorted()) {
            cachedSortKeys = new SortKey[0];
            if (getRowFilter() == null) {
                viewToModel = null;
                modelToView = null;
            } else {
                initializeFilteredMapping();
            }
        } else {
            cacheSortKeys(getSortKeys());
            if (getRowFilter() != null) {
                initializeFilteredMapping();
            } else {
                createModelToView(getModelWrapper().getRowCount());
                createViewToModel(getModelWrapper().getRowCount());
            }
            Arrays.sort(viewToModel);
            setModelToViewFromViewToModel(false);
        }
        fireRowSorterChanged(lastViewToModel);
    }

    protected boolean isUnsorted() {
        for (SortKey key : getSortKeys()) {
            if (key.getSortOrder() != SortOrder.UNSORTED) {
                return false;
            }
        }
        return true;
    }

    /** Columns compared through their text are those without a comparator whose class is not comparable. */
    protected void updateUseToString() {
        int columns = model.getColumnCount();
        useToString = new boolean[columns];
        for (int i = 0; i < columns; i++) {
            Class<?> columnClass = model.getColumnClass(i);
            useToString[i] = !comparators.containsKey(i) && !Comparable.class.isAssignableFrom(columnClass);
        }
    }

    protected void cacheSortKeys(List<? extends SortKey> keys) {
        List<SortKey> used = new ArrayList<>();
        for (SortKey key : keys) {
            if (key.getSortOrder() != SortOrder.UNSORTED) {
                used.add(key);
            }
        }
        cachedSortKeys = used.toArray(new SortKey[0]);
        sortComparators = new Comparator<?>[cachedSortKeys.length];
        for (int i = 0; i < cachedSortKeys.length; i++) {
            sortComparators[i] = getComparator(cachedSortKeys[i].getColumn());
        }
    }

    /** Rows that the filter lets through, in model order. */
    protected void initializeFilteredMapping() {
        int rowCount = getModelWrapper().getRowCount();
        modelToView = new int[rowCount];
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            if (include(i)) {
                modelToView[i] = rows.size();
                rows.add(new Row(this, i));
            } else {
                modelToView[i] = -1;
            }
        }
        viewToModel = rows.toArray(new Row[0]);
    }

    protected boolean include(final int row) {
        if (rowFilter == null) {
            return true;
        }
        return rowFilter.include(new RowFilter.Entry<M, Integer>() {
            @Override
            public M getModel() {
                return model;
            }

            @Override
            public int getValueCount() {
                return model.getColumnCount();
            }

            @Override
            public Object getValue(int index) {
                return model.getValueAt(row, index);
            }

            @Override
            public Integer getIdentifier() {
                return row;
            }
        });
    }

    protected void createModelToView(int rowCount) {
        if (modelToView == null || modelToView.length != rowCount) {
            modelToView = new int[rowCount];
        }
    }

    /** Every model row in model order, reusing the rows already made. */
    protected void createViewToModel(int rowCount) {
        int reused = 0;
        if (viewToModel != null) {
            reused = Math.min(rowCount, viewToModel.length);
            if (viewToModel.length != rowCount) {
                viewToModel = Arrays.copyOf(viewToModel, rowCount);
            }
        } else {
            viewToModel = new Row[rowCount];
        }
        for (int i = 0; i < reused; i++) {
            viewToModel[i].modelIndex = i;
        }
        for (int i = reused; i < rowCount; i++) {
            viewToModel[i] = new Row(this, i);
        }
    }

    protected void setModelToViewFromViewToModel(boolean unsetFirst) {
        if (unsetFirst) {
            Arrays.fill(modelToView, -1);
        }
        for (int i = viewToModel.length - 1; i >= 0; i--) {
            modelToView[viewToModel[i].modelIndex] = i;
        }
    }

    protected int[] getViewToModelAsInts(Row[] rows) {
        if (rows == null) {
            return new int[0];
        }
        int[] result = new int[rows.length];
        for (int i = rows.length - 1; i >= 0; i--) {
            result[i] = rows[i].modelIndex;
        }
        return result;
    }

    /** Compares two model rows by the cached sort keys; equal rows keep model order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected int compare(int model1, int model2) {
        for (int i = 0; i < cachedSortKeys.length; i++) {
            int column = cachedSortKeys[i].getColumn();
            Object value1 = getModelWrapper().getValueAt(model1, column, useToString);
            Object value2 = getModelWrapper().getValueAt(model2, column, useToString);
            int result;
            if (value1 == null) {
                result = value2 == null ? 0 : -1;
            } else if (value2 == null) {
                result = 1;
            } else {
                result = ((Comparator) sortComparators[i]).compare(value1, value2);
            }
            if (cachedSortKeys[i].getSortOrder() == SortOrder.DESCENDING) {
                result = -result;
            }
            if (result != 0) {
                return result;
            }
        }
        return model1 - model2;
    }

    @Override
    public void modelStructureChanged() {
        // Sort keys are dropped only when the column count changes, with no sort-order event, and
        // comparators and unsortable columns stay. Swing's DefaultRowSorter clears comparators and
        // sortable flags and resets the keys through setSortKeys(null), which fires a sort-order
        // change.
        if (model.getColumnCount() != useToString.length) {
            sortKeys = Collections.emptyList();
        }
        sorted = false;
        viewToModel = null;
        modelToView = null;
        sort();
    }

    @Override
    public void allRowsChanged() {
        sort();
    }

    @Override
    public void rowsInserted(int firstRow, int endRow) {
        // The range is neither checked nor used, and every row is sorted again. Swing's
        // DefaultRowSorter throws IndexOutOfBoundsException for a range outside the model and can
        // update only the rows that changed.
        sort();
    }

    @Override
    public void rowsDeleted(int firstRow, int endRow) {
        // As with inserts, the range is not checked and every row is sorted again.
        sort();
    }

    @Override
    public void rowsUpdated(int firstRow, int endRow) {
        if (sortsOnUpdates) {
            sort();
        }
    }

    @Override
    public void rowsUpdated(int firstRow, int endRow, int column) {
        rowsUpdated(firstRow, endRow);
    }

    /** The model's rows and values as the sorter reads them. */
    protected class ModelWrapper {

        public int getRowCount() {
            return model.getRowCount();
        }

        Object getValueAt(int row, int column, boolean[] asText) {
            Object value = model.getValueAt(row, column);
            // A null cell stays null even in a column compared through text, so compare puts it
            // first. Swing's TableRowSorter reads such a cell as an empty string and uses its
            // string converter when one is set; this stub has no converter.
            return value != null && column < asText.length && asText[column] ? value.toString() : value;
        }
    }

    /** One model row in the view; rows order themselves by the sorter's keys. */
    public static class Row implements Comparable<Row> {

        private final CommonTableRowSorter<?> sorter;
        public int modelIndex;

        public Row(CommonTableRowSorter<?> sorter, int modelIndex) {
            this.sorter = sorter;
            this.modelIndex = modelIndex;
        }

        @Override
        public int compareTo(Row other) {
            return sorter.compare(modelIndex, other.modelIndex);
        }
    }
}
