// Stand-in for the UI library's tab scroll button: a flat icon button for one of the scroll controls (first, previous, tab list, next, last).
package com.dalralix.ui.components.tabbedpane;

import com.dalralix.util.ImageFactory;

import javax.swing.JButton;

public class CommonTabScrollButton extends JButton {

    private static final long serialVersionUID = 1L;

    public static final int TO_FIRST = 0;
    public static final int PREV = 1;
    public static final int POPUP = 2;
    public static final int NEXT = 3;
    public static final int TO_LAST = 4;

    private static final String[] ICON_NAMES = {"first", "previous", "properties", "next", "last"};

    private final int id;

    public CommonTabScrollButton(int id) {
        if (id < TO_FIRST || id > TO_LAST) {
            throw new IllegalArgumentException("Unknown ID: " + id);
        }
        this.id = id;
        setIcon(ImageFactory.getIcon(ICON_NAMES[id] + ".png"));
        setRolloverIcon(ImageFactory.getIcon(ICON_NAMES[id] + "_hover.png"));
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
    }

    public int getId() {
        return id;
    }
}
