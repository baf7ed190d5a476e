// Stand-in for the UI library's rounded border with a header and an open/closed mark: draws a rounded line below a header line that starts with "-" (open) or "+" (closed).
package com.dalralix.ui.components.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class JRoundedBorderSwitch extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private String headerText;
    private boolean switchOn;
    private int topInset = 5;
    private int leftInset = 5;
    private int bottomInset = 5;
    private int rightInset = 5;
    private int topBorder;
    private int bottomBorder;

    public JRoundedBorderSwitch(String headerText, boolean switchOn) {
        this.headerText = headerText;
        this.switchOn = switchOn;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setSwitch(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    /** Space above the line, where the header is drawn. */
    public void setTopBorder(int topBorder) {
        this.topBorder = topBorder;
    }

    /** Space below the line. */
    public void setBottomBorder(int bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(topInset, leftInset, bottomInset, rightInset);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(topInset, leftInset, bottomInset, rightInset);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color line = UIManager.getColor("CommonBorder.lineColor");
        g2.setColor(line != null ? line : Color.GRAY);
        g2.drawRoundRect(x, y + topBorder, width - 1, height - topBorder - bottomBorder - 1, 8, 8);
        String header = (switchOn ? "- " : "+ ") + (headerText == null ? "" : headerText);
        int textY = y + topBorder + g2.getFontMetrics().getAscent() / 2;
        g2.setColor(c.getBackground());
        g2.fillRect(x + 8, y + topBorder - 1, g2.getFontMetrics().stringWidth(header) + 6, 3);
        g2.setColor(c.getForeground());
        g2.drawString(header, x + 11, textY);
        g2.dispose();
    }
}
