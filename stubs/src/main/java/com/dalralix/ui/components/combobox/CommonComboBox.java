// Stand-in for the UI library's themed combo box: a JComboBox with fixed sizes.
package com.dalralix.ui.components.combobox;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class CommonComboBox<T> extends JComboBox<T> {

    private static final long serialVersionUID = 1L;

    public CommonComboBox() {
        super();
    }

    public CommonComboBox(T[] items) {
        super(items);
    }

    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }
}
