// Stand-in for the UI library's scrollable popup menu: items in the given number of columns; in one column, with more rows than fit, the mouse wheel scrolls them.
package com.dalralix.ui.components.popup;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseWheelEvent;

public class ScrollablePopupMenu extends CommonPopup {

    private static final long serialVersionUID = 1L;

    private final int maxRows;
    private final int columns;
    private int firstRow;

    public ScrollablePopupMenu(int maxRows, int columns) {
        this.maxRows = Math.max(1, maxRows);
        this.columns = Math.max(1, columns);
        if (this.columns > 1) {
            setLayout(new GridLayout(0, this.columns));
        } else {
            addMouseWheelListener(this::scroll);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && columns == 1) {
            firstRow = 0;
            showRows();
        }
        super.setVisible(visible);
    }

    private void scroll(MouseWheelEvent e) {
        int rows = getComponentCount();
        int newFirstRow = Math.max(0, Math.min(rows - maxRows, firstRow + e.getWheelRotation()));
        if (newFirstRow != firstRow) {
            firstRow = newFirstRow;
            showRows();
            revalidate();
            repaint();
        }
    }

    /** Only the rows from the first shown one up to the maximum are visible. */
    private void showRows() {
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setVisible(i >= firstRow && i < firstRow + maxRows);
        }
    }
}
