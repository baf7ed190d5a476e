// Stand-in for the UI library's themed text area: a JTextArea that wraps at word boundaries.
package com.dalralix.ui.components.textarea;

import javax.swing.JTextArea;

public class CommonTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    public CommonTextArea() {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
