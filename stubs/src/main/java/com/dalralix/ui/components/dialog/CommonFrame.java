// Stand-in for the UI library's themed frame: a plain JFrame.
package com.dalralix.ui.components.dialog;

import javax.swing.JFrame;

public class CommonFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    public CommonFrame() {
        super();
    }
}
