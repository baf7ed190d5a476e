/*
 * Instrument combo box for plugins: it wraps a CurrencyPairComboBoxBig and forwards selection,
 * panel linking and action listeners to it. The combo is built by the base constructor and then
 * preselected with the instrument LotAmountChanger currently holds.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.Instrument;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.dds2.greed.gui.component.widget.instant.CurrencyPairComboBoxBig;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * JFInstrumentComboBox IMPL
 */
class JFInstrumentComboBoxImpl extends AbstractJFComponent<JComponent, CurrencyPairComboBoxBig> implements JFInstrumentComboBox {

    //==============================================================================================
    //                                      CONSTRUCTORS

    /**
     * Constructor, preselects the instrument currently chosen for lot managing
     */
    JFInstrumentComboBoxImpl() {
        //configure for using with lot managing
        component.setSelectedInstrument(LotAmountChanger.getSelectedInstrument());
    }
    
    //==============================================================================================
    //                                      CREATION

    @Override
    protected CurrencyPairComboBoxBig createComponent() {
        // Called through the implicit base constructor, before the constructor body reads
        // component for the preselection.
        return new CurrencyPairComboBoxBig(-1L);
    }

    //==============================================================================================
    //                                      IMPLEMENTATION

    //======================
    //       instrument
    
    public Instrument getSelectedInstrument() {
        return component.getSelectedInstrument();
    }

    public void setSelectedInstrument(Instrument instrument) {
        component.setSelectedInstrument(instrument);
    }

    //======================
    //       linked
    
    public boolean isLinkedWithOtherPanels() {
        // Reports the combo's own flag for linking with other panels; the setter below changes
        // that same flag.
        return component.isLinkedWithOtherPanels();
    }

    public void setLinkedWithOtherPanels(boolean linkedWithOtherPanels) {
        component.setLinkedWithOtherPanels(linkedWithOtherPanels);
    }
    
    //======================
    //       listeners
    
    public void addActionListener(ActionListener listener) {
        // Listeners go straight onto the wrapped combo and receive its own action events.
        component.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        component.removeActionListener(listener);
    }

}
