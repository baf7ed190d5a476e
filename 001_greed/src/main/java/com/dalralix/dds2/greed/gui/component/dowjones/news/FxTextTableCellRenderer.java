/*
 * Text cell renderer for the news table. It right-aligns any cell whose text contains a character
 * from U+0600 to U+06FF, and otherwise uses the alignment given to the constructor.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.dds2.greed.gui.component.dowjones.TextTableCellRenderer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FxTextTableCellRenderer extends TextTableCellRenderer {

    private static final long serialVersionUID = 4075101700427856082L;

    public FxTextTableCellRenderer(int horizontalAligment) {
        super(horizontalAligment);
    }

    @Override
    protected JTextField prepareTextComponent(JLabel label, JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        JTextField component = super.prepareTextComponent(label, table, value, isSelected, hasFocus, row, column);

        if (containsArabicSymbols(value.toString())) {
            component.setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            component.setHorizontalAlignment(getHorizontalAlignment());
        }
        return component;
    }

    private boolean containsArabicSymbols(final String string) {
        // (?s) lets . cross line breaks, so a match on any line of multi-line text counts.
        return string.matches("(?s).*[\\u0600-\\u06FF].*");
    }

}
