package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;

/**
 * A check box captioned with the unit amounts are entered in, like LotAmountLabel.
 */
public class LotAmountCheckBox extends JLocalizableCheckBox {
    private static final long serialVersionUID = 1L;

    public LotAmountCheckBox(Instrument instrument) {
        super(null);
        changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
    }

    public void changeLot(Instrument instrument, IAmountUnits amountUnits) {
        setText(amountUnits.getLabelKey());
    }
}
