package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.INewsMessage;
import com.dalralix.ui.components.table.ColumnDescriptor;
import com.dalralix.ui.components.table.CommonTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * A news table: widths, sorting and the first sort order come from the columns' descriptors;
 * dates are shown by DateTableCellRenderer. Clicks and moves over a cell reach the listeners of
 * the component that renders it, so renderers can react to them (links).
 */
public class DJNewsTable<C extends Enum<C> & IColumn<M>, M extends INewsMessage> extends CommonTable {

    private static final long serialVersionUID = 1L;

    public DJNewsTable(DJNewsTableModelFilter<C, M> tableModelFilter) {
        super(tableModelFilter);
        tableModelFilter.setTable(this);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        setFillsViewportHeight(true);
        setDefaultRenderer(Date.class, new DateTableCellRenderer());

        TableRowSorter<DJNewsTableModelFilter<C, M>> sorter = new TableRowSorter<>(tableModelFilter);
        sorter.setSortsOnUpdates(true);
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        for (int i = 0; i < tableModelFilter.getColumnCount(); i++) {
            ColumnDescriptor descriptor = tableModelFilter.getColumnDescriptor(i);
            TableColumn column = getColumnModel().getColumn(i);
            if (descriptor == null) {
                sorter.setSortable(i, false);
                continue;
            }
            column.setPreferredWidth(descriptor.width());
            column.setMaxWidth(descriptor.maxWidth());
            sorter.setSortable(i, descriptor.sortable());
            if (descriptor.sortable() && descriptor.sortOrder() != SortOrder.UNSORTED) {
                sortKeys.add(new RowSorter.SortKey(i, descriptor.sortOrder()));
            }
        }
        sorter.setSortKeys(sortKeys);
        setRowSorter(sorter);
    }

    /** Plain while no cell is being edited: every cell then shows the table's own row colours. */
    public boolean isPlain() {
        return getCellEditor() == null;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            forwardToRenderer(e);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        if (e.getID() == MouseEvent.MOUSE_MOVED) {
            setCursor(null);
            forwardToRenderer(e);
        }
    }

    private void forwardToRenderer(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row < 0 || column < 0) {
            return;
        }
        Component component = prepareRenderer(getCellRenderer(row, column), row, column);
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            MouseEvent converted = SwingUtilities.convertMouseEvent(this, e, component);
            for (MouseListener listener : component.getMouseListeners()) {
                listener.mouseClicked(converted);
            }
        } else {
            // the event keeps the table as its source, so a cursor set by the renderer shows on the table
            for (MouseMotionListener listener : component.getMouseMotionListeners()) {
                listener.mouseMoved(e);
            }
        }
    }
}
