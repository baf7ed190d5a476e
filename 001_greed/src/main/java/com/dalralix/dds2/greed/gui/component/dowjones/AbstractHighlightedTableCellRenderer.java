/*
 * Renders a table cell through a text component so that keyword matches can be painted behind the
 * text. Each render call first lets the label superclass work out colours, font and border for the
 * cell's state. It then reads the keyword set from the table's model when that is a
 * DJNewsTableModel, copies the text and look onto the text component, clears the old highlights
 * and adds one highlight per match. One text component serves every cell, so each call resets its
 * text and highlights before returning it. Subclasses supply the text and the component's one-time
 * setup.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a cell with a text component instead of the label: the label supplies colours, font and
 * border, the subclass the text. Every occurrence of a keyword of the table's DJNewsTableModel is
 * highlighted in the text.
 */
public abstract class AbstractHighlightedTableCellRenderer<T extends JTextComponent> extends javax.swing.table.DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractHighlightedTableCellRenderer.class);
    /**
     * Shared by every renderer instance: a pale yellow fill.
     */
    private static final Highlighter.HighlightPainter PAINTER = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 230, 120));

    private final T textComponent;
    /**
     * Replaced on each render call from the table's model, so it always belongs to the table being
     * painted. It is empty for other models, which means no highlights.
     */
    private Set<String> keywords = Collections.emptySet();

    protected AbstractHighlightedTableCellRenderer(T textComponent) {
        this.textComponent = textComponent;
        // Runs inside the constructor, before a subclass's own field initialisers have run, so an
        // override must not rely on the subclass's fields.
        customizeTextComponent();
    }

    public T getTextComponent() {
        return textComponent;
    }

    protected abstract void customizeTextComponent();

    protected abstract String getValue(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
            int columnIndex);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The label is rendered only for its state-dependent colours, font and border; it is never
        // returned.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        keywords = table.getModel() instanceof DJNewsTableModel
                ? ((DJNewsTableModel<?, ?>) table.getModel()).getKeywords() : Collections.<String>emptySet();
        return prepareTextComponent(label, table, value, isSelected, hasFocus, row, column);
    }

    /** Fills the text component with the cell's text and the label's look, then highlights the keywords. */
    protected T prepareTextComponent(JLabel label, JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        T component = getTextComponent();
        component.setText(getValue(table, value, isSelected, hasFocus, row, column));
        component.setForeground(label.getForeground());
        component.setBackground(label.getBackground());
        component.setFont(label.getFont());
        component.setBorder(label.getBorder());
        // Highlights left by the previous cell painted with this shared component are removed
        // before the new ones are added.
        component.getHighlighter().removeAllHighlights();
        highlightTableCellRendererComponent(component);
        return component;
    }

    /** The text searched for keywords, in lower case. */
    protected String getText(T component) {
        String text = component.getText();
        // Lower-cased to match the keywords, which DJNewsTableModel.setKeywords stores in lower
        // case; "Fed Rates" searched for "fed" matches at index 0.
        return text == null ? "" : text.toLowerCase();
    }

    protected void highlightTableCellRendererComponent(T component) {
        String text = getText(component);
        if (text == null) {
            return;
        }
        for (String keyword : keywords) {
            int index = text.indexOf(keyword);
            // An empty keyword would match at every index; the isEmpty check skips it. For text
            // "oil and oil" and keyword "oil", the loop highlights 0–3, finds the next match at 8,
            // highlights 8–11, and then gets -1.
            while (!keyword.isEmpty() && index >= 0) {
                try {
                    // An offset outside the document throws BadLocationException, which is only
                    // logged at debug level, so the other matches still get highlighted.
                    component.getHighlighter().addHighlight(index, index + keyword.length(), PAINTER);
                } catch (BadLocationException e) {
                    LOGGER.debug(e.getMessage(), e);
                }
                // The search resumes after the end of the match, so overlapping occurrences are
                // skipped: "aaa" with keyword "aa" marks only 0–2.
                index = text.indexOf(keyword, index + keyword.length());
            }
        }
    }
}
