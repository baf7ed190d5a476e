/*
 * A combo box of periods that, while disabling is allowed, refuses to select items whose indices
 * are not selected in the shared enabled-items model.
 */
package com.dalralix.dds2.greed.gui.component.settings.period;

import com.dalralix.api.Period;
import com.dalralix.ui.components.combobox.CommonComboBox;

import javax.swing.ListSelectionModel;

/**
 * The time sessions combo: while disabling is allowed, an item whose index is not selected in the model cannot be
 * chosen.
 */
public class TimeSessionEDComboBox extends CommonComboBox<Period> {

    private static final long serialVersionUID = 1L;

    private final ListSelectionModel enabledItems;
    private boolean enableDisableAllowed;

    public TimeSessionEDComboBox(Period[] periods, ListSelectionModel enabledItems) {
        super(periods);
        this.enabledItems = enabledItems;
    }

    public void setEnableDisableAllowed(boolean enableDisableAllowed) {
        this.enableDisableAllowed = enableDisableAllowed;
    }

    public boolean isDisableAllowed() {
        return enableDisableAllowed;
    }

    @Override
    public void setSelectedIndex(int index) {
        // A disabled index is ignored without notice and the selection stays; -1 clears the
        // selection as usual.
        if (!enableDisableAllowed || index < 0 || enabledItems.isSelectedIndex(index)) {
            super.setSelectedIndex(index);
        }
    }

    @Override
    public void setSelectedItem(Object item) {
        for (int i = 0; i < getItemCount(); i++) {
            // Any equal item at a disabled index stops the selection. An item not in the list goes
            // to the superclass unchecked.
            if (getItemAt(i).equals(item) && enableDisableAllowed && !enabledItems.isSelectedIndex(i)) {
                return;
            }
        }
        super.setSelectedItem(item);
    }
}
