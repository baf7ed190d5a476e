/*
 * Chart child node for an extra instrument shown on a chart, holding an idx, the instrument and
 * its data presentation type. The constructor rejects null values and attaches the node to its
 * chart parent. The name combines the instrument text with the localized presentation type name.
 * The setters change these fields later without the constructor's checks.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.ui.l10n.LocalizationManager;

public class SecondaryInstrumentTreeNode extends ChartChildTreeNode {

    private int idx;
    private Instrument instrument;
    private DataType.DataPresentationType presentationType;

    SecondaryInstrumentTreeNode(int idx, Instrument instrument, DataType.DataPresentationType presentationType, ChartTreeNode parent) {
        super(false, "");
        if (instrument == null || presentationType == null)
            throw new IllegalArgumentException("Instrument and PresentationType cannot be null");
        if (parent == null)
            throw new IllegalArgumentException("InstrumentTreeNode cannot have a null parent");
        this.idx = idx;
        this.instrument = instrument;
        this.presentationType = presentationType;
        setParent(parent);
    }

    @Override
    public String getName() {
        // An instrument whose toString is X, with a presentation type whose localized text is Y,
        // gives "X, Y". Both fields must be non-null here.
        return instrument.toString() + ", " + LocalizationManager.getText(presentationType.name());
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setDataPresentationType(DataType.DataPresentationType presentationType) {
        this.presentationType = presentationType;
    }

    public DataType.DataPresentationType getDataPresentationType() {
        return presentationType;
    }
}
