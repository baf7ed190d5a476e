/*
 * Renders combo items, showing a Period by its localized name. While disabling is allowed, items
 * whose indices are not selected in a shared ListSelectionModel are greyed out.
 */
package com.dalralix.dds2.greed.gui.component.settings.period;

import com.dalralix.api.Period;
import com.dalralix.charts.utils.ChartsLocalizator;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Shows the items of a combo; while disabling is allowed, the items whose index is not selected in the model are
 * greyed out.
 */
public class EnableDisableCmbRenderer<T> extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Used as a set of enabled indices: a selected index means the item at that position may be
     * chosen.
     */
    private final ListSelectionModel enabledItems;
    private boolean enableDisableAllowed;

    public EnableDisableCmbRenderer(ListSelectionModel enabledItems) {
        this.enabledItems = enabledItems;
    }

    public void setEnableDisableAllowed(boolean enableDisableAllowed) {
        this.enableDisableAllowed = enableDisableAllowed;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object text = value instanceof Period ? ChartsLocalizator.getLocalized((Period) value) : value;
        Component component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        // Index -1 is the combo's own display of the current item, which is never greyed. With
        // disabling off, every item stays enabled.
        component.setEnabled(!enableDisableAllowed || index < 0 || enabledItems.isSelectedIndex(index));
        return component;
    }
}
