// Stand-in for the UI library's combo box cell renderer: shows each item as Swing's default list renderer does.
package com.dalralix.ui.components.combobox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CommonComboboxCellRenderer<T> implements ListCellRenderer<T> {

    private final DefaultListCellRenderer delegate = new DefaultListCellRenderer();

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
