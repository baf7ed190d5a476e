// Stand-in for the UI library's colour sample label: a small box filled with one colour, or split between two.
package com.dalralix.ui.components.label;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

public class ColorLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private Color[] colors;

    public ColorLabel(Color... colors) {
        setColors(colors);
        setPreferredSize(new Dimension(16, 12));
    }

    /** One colour fills the box; several share it in equal vertical strips. */
    public void setColors(Color... colors) {
        this.colors = colors == null ? new Color[0] : colors.clone();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < colors.length; i++) {
            int from = width * i / colors.length;
            int to = width * (i + 1) / colors.length;
            g.setColor(colors[i]);
            g.fillRect(from, 0, to - from, height);
        }
        g.setColor(getForeground());
        g.drawRect(0, 0, width - 1, height - 1);
    }
}
