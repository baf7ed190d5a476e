package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.components.table.CommonTableRowSorter.Row;
import com.dalralix.util.Pair;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.RowSorter.SortKey;
import javax.swing.table.TableColumn;

/**
 * The instruments table. Its rows are sorted by a column, or put in an order of one's own by
 * dragging them; instruments dragged out of it go to the charts. A row's tooltip shows the
 * instrument's daily high, low and change.
 */
public class TickerTable extends CommonTable {
    private static final long serialVersionUID = 1L;

    private final TickerTableRowSorter sorter;
    /** The sort keys and the row order before the running reorder; the order is null while none runs. */
    private List<? extends SortKey> sortKeysBeforeReorder;
    private Object[] orderBeforeReorder;

    public TickerTable(TickerTableModel model) {
        super(model);
        sorter = new TickerTableRowSorter(model);
        setRowSorter(sorter);
        setDragEnabled(true);
        // the selection stays on the dragged rows while they move
        setDropMode(DropMode.ON);
        setTransferHandler(new TickerTableTransferHandler(this));
        sorter.addRowSorterListener(e -> fitColumns());
        model.addTableModelListener(e -> fitColumns());
        // rows whose prices moved are sorted again, half a second later and not in an order of one's own
        model.addTableModelListener(e -> sorter.defferedSort());
        fitColumns();
    }

    /**
     * Each column is at least as wide as its header text, with the sort arrow when sorted by it,
     * and as its widest cell; they share the rest.
     */
    private void fitColumns() {
        for (int column = 0; column < getColumnCount(); column++) {
            TableColumn tableColumn = getColumnModel().getColumn(column);
            int width = getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                    this, tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
            for (int row = 0; row < getModel().getRowCount(); row++) {
                width = Math.max(width, getIntercellSpacing().width + getCellRenderer(row, column).getTableCellRendererComponent(
                        this, getModel().getValueAt(row, tableColumn.getModelIndex()), false, false, row, column).getPreferredSize().width);
            }
            tableColumn.setMinWidth(width);
            tableColumn.setPreferredWidth(width);
        }
    }

    /** Columns that do not all fit are scrolled to, not cut. */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return super.getScrollableTracksViewportWidth() && getParent().getWidth() >= getMinimumSize().width;
    }

    public TickerTableModel getTickerModel() {
        return (TickerTableModel) getModel();
    }

    public int rowToModelRow(int row) {
        return convertRowIndexToModel(row);
    }

    /** Turns to an order of one's own, starting from the order shown; cancelReorder goes back. */
    public void startReorder() {
        sortKeysBeforeReorder = sorter.getSortKeys();
        orderBeforeReorder = sorter.getCachedData();
        sorter.setSortKeys(null);
    }

    /** Moves the rows (view rows, ascending) to the row given; they stay selected. A row below the last one moves nothing. */
    public void reorder(int[] rows, int index) {
        if (index < 0 || orderBeforeReorder == null) {
            return;
        }
        sorter.reorder(rows, index);
        int first = index < rows[0] ? index : index - rows.length + 1;
        getSelectionModel().setSelectionInterval(first, first + rows.length - 1);
        resizeAndRepaint();
    }

    /** Puts the rows back as they were before the reorder started. */
    public void cancelReorder() {
        if (orderBeforeReorder == null) {
            return;
        }
        if (sortKeysBeforeReorder.isEmpty()) {
            sorter.setCachedData(orderBeforeReorder);
            sorter.sort();
        } else {
            sorter.setSortKeys(sortKeysBeforeReorder);
        }
        orderBeforeReorder = null;
        clearSelection();
        resizeAndRepaint();
    }

    /** Shows the instruments named first, in that order; the others follow in model order. */
    public void setOrder(List<String> instrumentNames) {
        sorter.setSortKeys(null);
        int[] modelToView = new int[instrumentNames.size()];
        Row[] viewToModel = new Row[instrumentNames.size()];
        for (int i = 0; i < modelToView.length; i++) {
            modelToView[i] = i;
            viewToModel[i] = new Row(sorter, i);
        }
        sorter.setCachedData(instrumentNames, modelToView, viewToModel);
        sorter.sort();
        resizeAndRepaint();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        if (row < 0) {
            return null;
        }
        StringBuilder text = new StringBuilder("<html><table>");
        for (Pair<String, String> line : DailyChangeUtils.generateTooltip(getTickerModel().getInstrumentHolder(rowToModelRow(row)))) {
            text.append("<tr><td>").append(line.getFirst()).append("</td><td>").append(line.getSecond()).append("</td></tr>");
        }
        return text.append("</table></html>").toString();
    }
}
