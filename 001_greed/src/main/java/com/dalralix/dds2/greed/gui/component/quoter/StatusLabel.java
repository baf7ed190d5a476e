/*
 * Label whose whole painting can be faded by setAlpha. When the text is non-empty and alpha is
 * above zero, it draws a gradient trapezoid behind the text. Then it draws the optional icon and
 * the text, centred horizontally together as one block. A negative alpha is clamped to zero at
 * paint time. Alpha must not exceed 1, because AlphaComposite.getInstance rejects values outside 0
 * to 1.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.ui.components.label.CommonLabel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class StatusLabel extends CommonLabel {

    private static final long serialVersionUID = 1L;

    private final Color BG_BID_ASK_BAR_START = new Color(0x63, 0x63, 0x63);
    private final Color BG_BID_ASK_BAR_FINISH = new Color(0x2c, 0x31, 0x2d);

    private float alpha = 1;

    private GradientPaint gp = null;

    /**
     * @param alpha the alpha to set
     */
    public void setAlpha(float alpha) {

        this.alpha = alpha;

    }

    @Override
    public void paint(Graphics g) {

        Graphics2D g2d = (Graphics2D) g.create();

        if (alpha < 0) {
            alpha = 0;
        }

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        String text = getText();

        Icon icon = getIcon();

        // The gradient is built lazily once and always runs from y=3 to y=13, whatever the label
        // size.
        if (gp == null) {
            gp = new GradientPaint(3, 3, BG_BID_ASK_BAR_START, 3, 13, BG_BID_ASK_BAR_FINISH);
        }

        // The trapezoid's top edge runs along y=1 from x=12 to width-12. Its bottom edge is at
        // height-32, inset by 60% of the height. For example, width 200 and height 50 give a
        // bottom edge at y=18 from x=30 to x=170.
        int offset = (int) (getHeight() * 0.6);

        if (!text.isEmpty() && alpha > 0) {
            // draw background gradient
            g2d.setPaint(gp);
            g2d.fillPolygon(new int[]{offset, 12, getWidth() - 12, getWidth() - offset}, new int[]{getHeight()
                    - 32, 1, 1, getHeight() - 32}, 4);
        }

        // set Font and Color
        g2d.setColor(getForeground());
        g2d.setFont(getFont());

        // The icon width plus its gap is added so that the icon and text are centred as one block.
        int iconWidth = (icon == null) ? 0 : icon.getIconWidth() + getIconTextGap();
        int stringWidth = g2d.getFontMetrics().stringWidth(text) + iconWidth;
        int stringX = (int) ((getWidth() * 0.5) - (stringWidth * 0.5));

        // draw image
        if (icon != null) {
            // The icon must be an ImageIcon, or this cast throws ClassCastException. The icon is
            // drawn 10 pixels above the text baseline offset.
            g2d.drawImage(((ImageIcon) icon).getImage(), stringX, (getHeight() / 3) - 13, this);
        }

        // draw text
        if (!text.isEmpty()) {
            g2d.drawString(text, stringX + iconWidth, (getHeight() / 3) - 3);
        }

        g2d.dispose();
    }
}
