// Stand-in for the UI library's label that marks a searched text: the first match of the highlight (ignoring case) gets a coloured background.
package com.dalralix.ui.components.label;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;

public class HighlightableLabel extends CommonLabel {

    private static final long serialVersionUID = 1L;

    private static final Color DEFAULT_HIGHLIGHT = new Color(0xff, 0xe0, 0x80);

    private String highlight;
    private Integer preferredHeight;

    public HighlightableLabel() {
        super();
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
        repaint();
    }

    /** A fixed preferred height; null gives the label's own. */
    public void setPreferredHeight(Integer preferredHeight) {
        this.preferredHeight = preferredHeight;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (preferredHeight != null) {
            size.height = preferredHeight;
        }
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        String text = getText();
        int start = text == null || highlight == null || highlight.isEmpty() ? -1 : text.toLowerCase().indexOf(highlight.toLowerCase());
        if (start >= 0 && getIcon() == null) {
            FontMetrics metrics = g.getFontMetrics(getFont());
            Insets insets = getInsets();
            int textWidth = metrics.stringWidth(text);
            int free = getWidth() - insets.left - insets.right - textWidth;
            int alignment = getHorizontalAlignment();
            int x = insets.left + (alignment == CENTER ? free / 2 : alignment == RIGHT || alignment == TRAILING ? free : 0);
            int from = x + metrics.stringWidth(text.substring(0, start));
            int width = metrics.stringWidth(text.substring(start, start + highlight.length()));
            int y = (getHeight() - metrics.getHeight()) / 2;
            Color color = UIManager.getColor("TextField.selectionBackground");
            g.setColor(color != null ? color : DEFAULT_HIGHLIGHT);
            g.fillRect(from, y, width, metrics.getHeight());
        }
        super.paintComponent(g);
    }
}
