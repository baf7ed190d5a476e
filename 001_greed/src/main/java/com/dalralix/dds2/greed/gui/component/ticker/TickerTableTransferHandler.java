/*
 * Lets a ticker table's rows be dragged to reorder them live, and hands clipboard copies to the
 * parent handler. createTransferable picks its path from the exportToClipboard flag. The
 * reordering path records the selected instruments and starts a reorder on the table. While
 * dragging, canImport moves the selected rows under the pointer and arms cancelRowsReorder, and
 * importData disarms it on a drop. exportDone rolls the reorder back if no drop happened and
 * clears the clipboard flag.
 */
package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.table.ClientTableTransferHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TickerTableTransferHandler extends ClientTableTransferHandler {

    protected TickerTable table;
    /**
     * Set by every canImport call and cleared by importData, so exportDone can tell a completed
     * drop from an abandoned drag.
     */
    protected boolean cancelRowsReorder;
    /**
     * True only between exportToClipboard and exportDone, so createTransferable sends clipboard
     * copies down the parent path.
     */
    protected boolean exportToClipboard = false;

    public TickerTableTransferHandler(TickerTable table) {
        super();
        this.table = table;
    }

    protected Transferable createTransferable(JComponent c) {
        if (exportToClipboard) {
            return super.createTransferable(c);
        }
        return createReorderingTransferable(c);
    }

    protected Transferable createReorderingTransferable(JComponent c) {
        // An empty selection yields null, so no drag starts and no reorder begins.
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return null;
        }
        Instrument[] selectedInstruments = new Instrument[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            // Selected rows are view indices, so rowToModelRow maps each one to the model row
            // whose instrument name is parsed back into an Instrument.
            String instrumentName = TickerTableModel.class.cast(table.getModel()).getInstrumentName(
                table.rowToModelRow(selectedRows[i]));
            Instrument instrument = Instrument.fromString(instrumentName);
            selectedInstruments[i] = instrument;
        }
        // Starts the reorder before the transferable is returned, and exportDone cancels it unless
        // importData confirmed a drop.
        table.startReorder();
        return new InstrumentsTransferable(selectedInstruments, selectedRows);
    }

    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    public boolean canImport(TransferHandler.TransferSupport info) {
        cancelRowsReorder = true;
        // only drops of this table's own selected rows are accepted
        boolean b = info.getComponent() == table && info.isDrop()
                && info.isDataFlavorSupported(InstrumentsTransferable.SELECTED_ROWS_FLAVOR);
        table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
        if (b) {
            int[] rows = table.getSelectedRows();
            // Rows move only when the pointer leaves the span of the selection. With rows 3 and 4
            // selected, pointing at row 6 moves them there, while pointing at row 3 or 4 does
            // nothing.
            int index = table.rowAtPoint(info.getDropLocation().getDropPoint());

            int min = Integer.MAX_VALUE;
            int max = 0;
            for(int row : rows) {
                min = Math.min(min, row);
                max = Math.max(max, row);
            }

            if(index < min || index > max) {
                if(rows.length > 0) {
                    table.reorder(rows, index);
                }
            }
        }
        return b;
    }

    public boolean importData(TransferHandler.TransferSupport info) {
        cancelRowsReorder = false;
        return false;
    }

    int getDropLocationRow(JTable table, Point dropPoint) {
        // Treats the selected row, widened by half a row on each side, as a dead zone. For
        // example, with row height 20 and selected row 5 the zone is 90..130, so y 50 lies 40
        // above it, 40/20+1 = 3 rows, giving row 2, and y 140 gives row 6.
        int fromY = table.getSelectedRow() * table.getRowHeight() - table.getRowHeight() / 2;
        int toY = (table.getSelectedRow() + 1) * table.getRowHeight() + table.getRowHeight() / 2;
        int dropY = dropPoint.y;
        if (dropY < fromY) {
            int diff = fromY - dropY;
            int rowsDiff = diff / table.getRowHeight() + 1;
            return table.getSelectedRow() - rowsDiff;
        } else if (dropY > toY) {
            int diff = dropY - toY;
            int rowsDiff = diff / table.getRowHeight() + 1;
            return table.getSelectedRow() + rowsDiff;
        } else {
            return table.getSelectedRow();
        }
    }

    protected void exportDone(JComponent c, Transferable t, int act) {
        // Restores the cursor set by canImport after a move or an abandoned drag, while a copy
        // leaves it unchanged.
        if (act == MOVE || act == NONE) {
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        exportToClipboard = false;
        if (cancelRowsReorder) {
            table.cancelReorder();
        }
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        exportToClipboard = true;
        super.exportToClipboard(comp, clip, action);
    }
}
