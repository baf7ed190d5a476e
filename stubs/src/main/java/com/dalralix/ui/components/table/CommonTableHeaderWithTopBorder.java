// Stand-in for the UI library's table header with a line on top: a JTableHeader with a one-pixel top border in the look-and-feel line colour.
package com.dalralix.ui.components.table;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CommonTableHeaderWithTopBorder extends JTableHeader {

    private static final long serialVersionUID = 1L;

    public CommonTableHeaderWithTopBorder(TableColumnModel columnModel) {
        super(columnModel);
        Color color = UIManager.getColor("CommonBorder.lineColor");
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, color != null ? color : Color.GRAY));
    }
}
