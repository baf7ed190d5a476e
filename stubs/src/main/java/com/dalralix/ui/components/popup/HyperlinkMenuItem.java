// Stand-in for the UI library's menu item that opens a link: a localised menu item with a hand cursor.
package com.dalralix.ui.components.popup;

import java.awt.Cursor;

public class HyperlinkMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    public HyperlinkMenuItem() {
        this(null);
    }

    public HyperlinkMenuItem(String textKey) {
        super(textKey);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setTextKey(String textKey) {
        setText(textKey);
    }
}
