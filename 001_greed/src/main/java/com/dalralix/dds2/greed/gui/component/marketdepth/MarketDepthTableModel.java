/*
 * Read-only Swing table model with four columns and a row count given by the caller, where every
 * cell refuses edits.
 */
package com.dalralix.dds2.greed.gui.component.marketdepth;

import javax.swing.table.DefaultTableModel;

public class MarketDepthTableModel extends DefaultTableModel {
    public MarketDepthTableModel(int rows) {
        super();
        setRowCount(rows);
        setColumnCount(4);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
