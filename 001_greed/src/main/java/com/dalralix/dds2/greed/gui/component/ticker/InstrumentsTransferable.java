/*
 * Carries one drag from an instrument table in two flavors: the instruments themselves and the
 * view rows they were dragged from. getTransferData hands out a copy of the matching array and
 * refuses any other flavor.
 */
package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.api.Instrument;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Instruments dragged from an instrument table: as an Instrument[] for drops on charts, and with
 * the dragged view rows for reordering rows inside the table they came from.
 */
public class InstrumentsTransferable implements Transferable {

    public static final DataFlavor INSTRUMENTS_FLAVOR = new DataFlavor(Instrument[].class, "Instruments");
    public static final DataFlavor SELECTED_ROWS_FLAVOR = new DataFlavor(int[].class, "Selected rows");

    private final Instrument[] instruments;
    private final int[] selectedRows;

    public InstrumentsTransferable(Instrument[] instruments, int[] selectedRows) {
        this.instruments = instruments;
        this.selectedRows = selectedRows;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{INSTRUMENTS_FLAVOR, SELECTED_ROWS_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return INSTRUMENTS_FLAVOR.equals(flavor) || SELECTED_ROWS_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (INSTRUMENTS_FLAVOR.equals(flavor)) {
            // A copy per call, so a receiver that changes its array leaves the array of later
            // calls as it was.
            return instruments.clone();
        }
        if (SELECTED_ROWS_FLAVOR.equals(flavor)) {
            return selectedRows.clone();
        }
        // Callers are expected to ask isDataFlavorSupported first; any other flavor ends here.
        throw new UnsupportedFlavorException(flavor);
    }
}
