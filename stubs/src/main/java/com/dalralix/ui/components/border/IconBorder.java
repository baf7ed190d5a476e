// Stand-in for the UI library's icon border: reserves room for an icon on the left or right edge and paints it there, on an optional background.
package com.dalralix.ui.components.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.Border;

public class IconBorder implements Border {

    public enum Position {
        LEFT,
        RIGHT
    }

    private static final int GAP = 2;

    private final Icon icon;
    private final Position position;
    private final Color background;

    public IconBorder(Icon icon) {
        this(icon, Position.LEFT, null);
    }

    public IconBorder(Icon icon, Position position, Color background) {
        this.icon = icon;
        this.position = position;
        this.background = background;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int iconX = position == Position.LEFT ? x + GAP : x + width - icon.getIconWidth() - GAP;
        if (background != null) {
            g.setColor(background);
            g.fillRect(iconX - GAP, y, icon.getIconWidth() + 2 * GAP, height);
        }
        icon.paintIcon(c, g, iconX, y + (height - icon.getIconHeight()) / 2);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        int room = icon.getIconWidth() + 2 * GAP;
        return position == Position.LEFT ? new Insets(0, room, 0, 0) : new Insets(0, 0, 0, room);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
