// Stand-in for the UI library's themed label: a plain label.
package com.dalralix.ui.components.label;

import javax.swing.JLabel;

public class CommonLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public CommonLabel() {
    }

    public CommonLabel(String text) {
        super(text);
    }
}
