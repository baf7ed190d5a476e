/*
 * Holds news messages as table rows, with the columns taken from the constants of an enum that
 * implements IColumn. Each column's title, content class, widths and sorting come from the
 * ColumnDescriptor annotation on its enum constant, read by reflection on every call. Rows keep
 * their arrival order and are keyed by message id: insert replaces the row with the same id,
 * remove deletes it, and each change fires the matching row event so views and sorters update. A
 * lower-cased keyword set is shared with the renderers and also decides which rows are highlighted
 * by header.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.table.ColumnDescriptor;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows of news messages, one per id, with the columns of a column enum. A row is highlighted when
 * its header holds one of the highlight keywords.
 */
public class DJNewsTableModel<C extends Enum<C> & IColumn<M>, M extends INewsMessage> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Rows in model order; once a row sorter reorders the table, an index here is a model index,
     * not a view index.
     */
    protected final List<M> allRowData = new ArrayList<>();
    /**
     * Enum constants in declaration order, so a constant's ordinal is its model column index.
     */
    private final C[] columns;
    private final Class<M> messageClass;
    private Set<String> keywords = Collections.emptySet();

    public DJNewsTableModel(Class<C> columnClass, Class<M> messageClass) {
        this.columns = columnClass.getEnumConstants();
        this.messageClass = messageClass;
    }

    /** The column's descriptor, or null when the constant has none. */
    public ColumnDescriptor getColumnDescriptor(int columnIndex) {
        try {
            C column = columns[columnIndex];
            // The annotation sits on the enum constant's field, found by name; getAnnotation gives
            // null for a constant without one, and the callers below then fall back.
            return column.getDeclaringClass().getField(column.name()).getAnnotation(ColumnDescriptor.class);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    @Override
    public int getRowCount() {
        return allRowData.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        ColumnDescriptor descriptor = getColumnDescriptor(columnIndex);
        // Without a descriptor the raw constant name is shown; otherwise the title is a
        // localization key.
        return descriptor == null ? columns[columnIndex].name() : LocalizationManager.getText(descriptor.title());
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        ColumnDescriptor descriptor = getColumnDescriptor(columnIndex);
        return descriptor == null ? Object.class : descriptor.contentClass();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        M message = get(rowIndex);
        // A row outside the range gives null instead of throwing.
        return message == null ? null : columns[columnIndex].getValue(message);
    }

    /** The message of the model row, or null outside the rows. */
    public M get(int rowIndex) {
        return rowIndex >= 0 && rowIndex < allRowData.size() ? allRowData.get(rowIndex) : null;
    }

    /** Adds the message, or replaces the row that has its id. */
    public void insert(M message) {
        // Class.cast throws ClassCastException if the message is not of the model's message class.
        M typed = messageClass.cast(message);
        // Linear search by id: each insert costs one pass over the rows, so a message that arrives
        // again updates its row in place and is not duplicated.
        for (int i = 0; i < allRowData.size(); i++) {
            if (ObjectUtils.isEqual(allRowData.get(i).getId(), typed.getId())) {
                allRowData.set(i, typed);
                fireTableRowsUpdated(i, i);
                return;
            }
        }
        allRowData.add(typed);
        // New rows go to the last model index; a row sorter places them in the view by its sort
        // keys.
        fireTableRowsInserted(allRowData.size() - 1, allRowData.size() - 1);
    }

    public void remove(String id) {
        for (int i = 0; i < allRowData.size(); i++) {
            if (ObjectUtils.isEqual(allRowData.get(i).getId(), id)) {
                // Only the first row with the id is removed; insert never adds a second row for an
                // id.
                allRowData.remove(i);
                fireTableRowsDeleted(i, i);
                return;
            }
        }
    }

    public void clearAll() {
        allRowData.clear();
        // A full data change makes the views reread every row and cell.
        fireTableDataChanged();
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    /** Keywords are compared in lower case; empty ones are dropped. */
    public void setKeywords(Set<String> keywords) {
        // A fresh set is built, so a set handed out earlier by getKeywords is not altered. For
        // example {" Oil ", "  ", "FED"} becomes {"oil", "fed"}, and a null argument clears the
        // keywords.
        Set<String> lowerCase = new HashSet<>();
        if (keywords != null) {
            for (String keyword : keywords) {
                if (!StringUtils.isBlank(keyword)) {
                    lowerCase.add(keyword.trim().toLowerCase());
                }
            }
        }
        this.keywords = lowerCase;
        if (!allRowData.isEmpty()) {
            // Every row is reported as updated so that row and cell highlights repaint; this is
            // skipped when there are no rows.
            fireTableRowsUpdated(0, allRowData.size() - 1);
        }
    }

    public boolean isHighlighted(int rowIndex) {
        M message = get(rowIndex);
        if (message == null || message.getHeader() == null) {
            return false;
        }
        // The match is by substring, so a keyword inside a longer word counts: "oil" highlights a
        // header "Soil report".
        String header = message.getHeader().toLowerCase();
        for (String keyword : keywords) {
            if (header.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
