// Stand-in for the UI library's check box column header: draws the given check box in the header of its column; a click on that header toggles the box (when enabled), whose listeners then act.
package com.dalralix.ui.components.table.renderers;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class CheckBoxTableHeaderCellRenderer implements TableCellRenderer {

    public static final String DEFAULT_CHECKBOX_HEADER_COLUMN_ID = "checkbox_header_column";

    private final JCheckBox checkBox;
    private final boolean showHeaderText;

    /**
     * @param selected the box's first state
     * @param toggleOnClick whether a click on the header toggles the box
     * @param showHeaderText whether the column's header value is shown beside the box
     * @param centered whether the box is centred in the header
     */
    public CheckBoxTableHeaderCellRenderer(final JTable table, final JCheckBox checkBox, final Object columnId,
            boolean selected, boolean toggleOnClick, boolean showHeaderText, boolean centered) {
        this.checkBox = checkBox;
        this.showHeaderText = showHeaderText;
        checkBox.setSelected(selected);
        checkBox.setHorizontalAlignment(centered ? SwingConstants.CENTER : SwingConstants.LEADING);
        checkBox.setOpaque(false);
        if (toggleOnClick) {
            final JTableHeader header = table.getTableHeader();
            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int column = header.columnAtPoint(e.getPoint());
                    if (column >= 0 && columnId.equals(table.getColumnModel().getColumn(column).getIdentifier()) && checkBox.isEnabled()) {
                        checkBox.doClick();
                        header.repaint();
                    }
                }
            });
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        checkBox.setText(showHeaderText && value != null ? value.toString() : null);
        return checkBox;
    }
}
