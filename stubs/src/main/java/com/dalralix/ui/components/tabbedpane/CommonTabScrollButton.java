// Stand-in for the UI library's tab scroll button: a flat button for one of the scroll controls (first, previous, tab list, next, last), drawn as a glyph.
package com.dalralix.ui.components.tabbedpane;

import java.awt.Insets;

import javax.swing.JButton;

public class CommonTabScrollButton extends JButton {

    private static final long serialVersionUID = 1L;

    public static final int TO_FIRST = 0;
    public static final int PREV = 1;
    public static final int POPUP = 2;
    public static final int NEXT = 3;
    public static final int TO_LAST = 4;

    /** The library's icons for the controls are not here: a blank one would hide the button and the tabs out of sight. */
    private static final String[] GLYPHS = {"|<", "<", "...", ">", ">|"};

    private final int id;

    public CommonTabScrollButton(int id) {
        if (id < TO_FIRST || id > TO_LAST) {
            throw new IllegalArgumentException("Unknown ID: " + id);
        }
        this.id = id;
        setText(GLYPHS[id]);
        setMargin(new Insets(0, 2, 0, 2));
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
    }

    public int getId() {
        return id;
    }
}
