/*
 * Time-limitation panel for plugins that wraps an OrderTimeLimitationComboPanel, built for the
 * instrument type LotAmountChanger currently holds. The time value, instrument type and selectable
 * state are all forwarded to that panel.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.Instrument;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.components.OrderTimeLimitationComboPanel;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;

import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * JFOrderTimeLimitationPanel IMPL
 */
class JFOrderTimeLimitationPanelImpl extends AbstractJFComponent<JPanel, OrderTimeLimitationComboPanel> implements JFOrderTimeLimitationPanel {

    //==============================================================================================
    //                                      CREATION

    @Override
    protected OrderTimeLimitationComboPanel createComponent() {
        // Only the instruments type is given; the other constructor arguments are null.
        OrderTimeLimitationComboPanel panel = new OrderTimeLimitationComboPanel(null, LotAmountChanger.getCurrentInstrumentsType(), null, null,
                null);
        return panel;
    }

    //==============================================================================================
    //                                      IMPLEMENTATION

    public Long getTimeValue() {
        return component.getTimeValue();
    }

    public void setInstrument(Instrument instrument) {
        // The panel works with an instruments type, so the instrument is reduced to its type here.
        component.setInstrumentsType(InstrumentsType.getType(instrument));
    }

    public void setSelectable(boolean selectable) {
        // The wrapped panel keeps the selectable state, the selection and its item listeners.
        component.setSelectable(selectable);
    }

    public boolean isSelected() {
        return component.isSelected();
    }

    public void setSelected(boolean selected) {
        component.setSelected(selected);
    }

    public void addSelectableItemListener(ItemListener itemListener) {
        component.addSelectableItemListener(itemListener);
    }

    public void removeSelectableItemListener(ItemListener itemListener) {
        component.removeSelectableItemListener(itemListener);
    }

}
