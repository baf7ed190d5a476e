// Stand-in for the UI library's themed scroll pane: a JScrollPane with a plain look-and-feel border.
package com.dalralix.ui.components.scrollbar;

import java.awt.Component;

import javax.swing.JScrollPane;

public class CommonScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public CommonScrollPane(Component view) {
        super(view);
    }

    public CommonScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }
}
