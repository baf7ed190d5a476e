/*
 * Backs the inherited instrument combo box behaviour with the compact CurrencyPairComboBoxSmall
 * widget.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.dds2.greed.gui.component.widget.instant.CurrencyPairComboBoxSmall;

/**
 * JFInstrumentComboBox IMPL in the small form
 */
class JFInstrumentComboBoxSmallImpl extends JFInstrumentComboBoxImpl {

    @Override
    protected CurrencyPairComboBoxSmall createComponent() {
        return new CurrencyPairComboBoxSmall(-1L);
    }
}
