// Stand-in for the UI library's table cell renderer: Swing's default table cell renderer.
package com.dalralix.ui.components.table.renderers;

import javax.swing.table.DefaultTableCellRenderer;

public class CommonTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public CommonTableCellRenderer() {
        super();
    }
}
