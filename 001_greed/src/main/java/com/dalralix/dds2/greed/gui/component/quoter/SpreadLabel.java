/*
 * Label that paints its text centred inside a filled rounded rectangle with a fixed grey border.
 * The text is always in the 11-point Tahoma font. Background and foreground colours come from
 * look-and-feel keys, and applyNewTheme re-reads the background key so the colour follows theme
 * changes.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.ui.components.label.CommonLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

public class SpreadLabel extends CommonLabel {

    private final static Font SPREAD_FONT = new Font("Tahoma", Font.PLAIN, 11);
    public final static Color GREY_BORDER = new Color(195, 195, 195);
    private String lafPropertyBackground;

    public SpreadLabel() {
        super();
        setFont(SPREAD_FONT);
        setLafPropertyForeground("CommonLabel.lightForeground");
        setLafPropertyBackground("CommonLabel.spreadBackground");
    }

    public void setLafPropertyBackground(String lafPropertyBackground) {
        // Repeating the current key does nothing. A null key is stored but leaves the current
        // background unchanged.
        if (this.lafPropertyBackground != null && this.lafPropertyBackground.equals(lafPropertyBackground)) {
            return;
        }
        this.lafPropertyBackground = lafPropertyBackground;
        if (lafPropertyBackground != null) {
            super.setBackground(UIManager.getColor(lafPropertyBackground));
        }
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        // Re-resolves the stored key after the look and feel changes.
        setBackground(UIManager.getColor(lafPropertyBackground));
    }

    @Override
    public void paint(Graphics g) {

        // Draws on a copy of the graphics so the rendering hint and colours do not leak to the
        // caller. The copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2d.setColor(getBackground());
        // Width and height are reduced by one so the right and bottom border edges stay inside the
        // component.
        g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);

        g2d.setColor(GREY_BORDER);
        g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);

        FontMetrics fm = g2d.getFontMetrics(getFont());
        Rectangle2D rect = fm.getStringBounds(getText(), g2d);
        int textWidth = (int) rect.getWidth();
        int panelWidth = getWidth();
        // Text is centred horizontally, and its baseline sits at 80% of the height. For example,
        // width 60, text 30 and height 20 give x = 15 and y = 16.
        int x = (panelWidth - textWidth) / 2;

        g2d.setColor(getForeground());
        g2d.drawString(getText(), x, (int) (getHeight()*0.8));
        g2d.dispose();
    }

    /**
     * Returns the rendered text width plus 4 pixels of padding. It returns 0 when there is no text
     * or when getGraphics is null, for instance before the label is displayable.
     */
    public int getTextWidth() {
        Graphics graphics = getGraphics();
        if (getText() != null && getText().length() > 0 && graphics != null) {
            return graphics.getFontMetrics().stringWidth(getText()) + 4;
        } else {
            return 0;
        }
    }
}
