// Stand-in for the UI library's thin progress bar: a JProgressBar without text or border.
package com.dalralix.ui.components.progressbar;

import javax.swing.JProgressBar;

public class SimpleProgressBar extends JProgressBar {

    private static final long serialVersionUID = 1L;

    public SimpleProgressBar(int minimum, int maximum) {
        super(minimum, maximum);
        setStringPainted(false);
        setBorderPainted(false);
    }
}
