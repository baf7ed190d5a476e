package com.dalralix.dds2.greed.gui.component.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base of the price cell renderers: a right-aligned table cell label whose text each renderer
 * builds in setValue from the cell's value (an order, or the table bean that holds it).
 */
public abstract class AbstractPriceRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    protected AbstractPriceRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
