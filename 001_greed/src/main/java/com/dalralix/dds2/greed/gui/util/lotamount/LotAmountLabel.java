/*
 * A caption whose text is the label key of an amount unit; it keeps that unit so callers can read
 * which unit it names.
 */
package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

/**
 * The caption of an amount field; it names the unit amounts are entered in ("Amount (millions)").
 */
public class LotAmountLabel extends JLocalizableLabel {
    private static final long serialVersionUID = 1L;

    private IAmountUnits amountUnits;

    public LotAmountLabel() {
        // Without a type, the caption follows the unit stored for the FX_CCY type.
        this(InstrumentsType.FX_CCY);
    }

    public LotAmountLabel(InstrumentsType type) {
        setInstrumentsType(type);
    }

    public void setInstrumentsType(InstrumentsType type) {
        // changeLot does not use the instrument, so null is enough here.
        changeLot(null, LotAmountChanger.getAmountUnits(type));
    }

    public void changeLot(Instrument instrument, IAmountUnits amountUnits) {
        this.amountUnits = amountUnits;
        setText(amountUnits.getLabelKey());
    }

    public IAmountUnits getAmountUnits() {
        return amountUnits;
    }
}
