package com.dalralix.dds2.greed.gui.component.widget.instant;

import javax.swing.DefaultComboBoxModel;

/**
 * The instruments of a currency pair combo box. It remembers the last item chosen, so that the
 * choice can be given back after the list was filtered or emptied.
 */
public class CurrencyPairComboBoxModel<T> extends DefaultComboBoxModel<T> {

    private static final long serialVersionUID = 1L;

    private Object lastSelectedObject;

    @Override
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        if (item != null) {
            lastSelectedObject = item;
        }
    }

    /** The last item that was chosen; null before the first choice. */
    public Object getLastSelectedObject() {
        return lastSelectedObject;
    }

    public boolean containsElement(T element) {
        return getIndexOf(element) >= 0;
    }
}
