/*
 * Backs the unsubscribed-instrument table with its own instrument list instead of
 * DefaultTableModel's storage. It exposes a read-only name column and a button column that always
 * returns true. Instruments are added one at a time from strings with duplicates skipped, or
 * replaced all at once from a set.
 */
package com.dalralix.dds2.greed.gui.component.ticker.table;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.util.InstrumentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

public class TickerUnsubscribedTableModel extends DefaultTableModel {

    public static final int COLUMN_INSTRUMENT = 0;
    public static final int COLUMN_SUBSCRIBE_BUTTON = 1;
    private final int COL_COUNT = 2;

    private List<Instrument> unsubscribedInstruments = new ArrayList<Instrument>();

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        // An out-of-range row gives an empty string rather than throwing, and an unknown column
        // gives a single space.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        Instrument instrument = unsubscribedInstruments.get(row);
        switch (column) {
            case COLUMN_INSTRUMENT:
                String name = InstrumentUtils.getName(instrument);
                return name != null ? name : "";
            case COLUMN_SUBSCRIBE_BUTTON:
                return true;
        }
        return " ";
    }

    public void addInstrument(String instrumentAsString) {
        Instrument instrument = Instrument.fromString(instrumentAsString);
        // Duplicates are found by the list's equals-based contains, a linear scan on each add.
        if (!unsubscribedInstruments.contains(instrument)) {
            unsubscribedInstruments.add(instrument);
        }
    }

    public Instrument getInstrumentAt(int row) {
        return unsubscribedInstruments.get(row);
    }


    public String getColumnName(int column) {
        return "";
    }

    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public int getRowCount() {
        // The field is still null while the superclass constructor runs, before its initializer
        // executes, so the row count reads as zero then.
        if (unsubscribedInstruments == null) {
            return 0;
        }
        return unsubscribedInstruments.size();
    }

    public void clearInstruments() {
        unsubscribedInstruments.clear();
    }

    public void setInstruments(Set<Instrument> unsubscribedInstruments) {
        // Replaces the contents of the same list in place, in the set's iteration order.
        this.unsubscribedInstruments.clear();
        this.unsubscribedInstruments.addAll(unsubscribedInstruments);
    }
}
