package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.instrument.IFinancialInstrument;

/**
 * One instrument with three selection flags, all starting false. The flags are boxed, and the
 * setters accept null. A caller that unboxes a null flag, as the table's popup check does, throws
 * NullPointerException.
 */
class InstrumentRow {

    private Boolean selected = new Boolean(false);
    private Boolean askSelected = new Boolean(false);
    private Boolean bidSelected = new Boolean(false);
    private IFinancialInstrument instrument = null;

    public InstrumentRow(IFinancialInstrument instrument) {
        setInstrument(instrument);
    }

    /**
     * @return the selected
     */
    Boolean getSelected() {
        return selected;
    }

    /**
     * @param selected
     *            the selected to set
     */
    void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the askSelected
     */
    Boolean getAskSelected() {
        return askSelected;
    }

    /**
     * @param askSelected
     *            the askSelected to set
     */
    void setAskSelected(Boolean askSelected) {
        this.askSelected = askSelected;
    }

    /**
     * @return the bidSelected
     */
    Boolean getBidSelected() {
        return bidSelected;
    }

    /**
     * @param bidSelected
     *            the bidSelected to set
     */
    void setBidSelected(Boolean bidSelected) {
        this.bidSelected = bidSelected;
    }

    /**
     * @return the instrument
     */
    IFinancialInstrument getInstrument() {
        return instrument;
    }

    /**
     * @param instrumentName
     *            the instrument to set
     */
    void setInstrument(IFinancialInstrument instrumentName) {
        instrument = instrumentName;
    }
}
