package com.dalralix.dds2.greed.gui.component.dialog.components;

import com.dalralix.dds2.greed.gui.InstrumentsType;

import java.awt.Window;

/**
 * The time limitation of an order in the order dialogs, with the times of the instruments type.
 */
public class OrderTimeLimitationPanel extends OrderTimeLimitationComboPanel {
    private static final long serialVersionUID = 1L;

    public OrderTimeLimitationPanel(Window owner, InstrumentsType instrumentsType, Long execTimeoutInMillis) {
        super(owner, instrumentsType, execTimeoutInMillis, null, null);
    }

    /** Ticks "good for": with the given time, or the first time offered for null. */
    public void selectGodFor(Long timeValue) {
        selectTime(timeValue);
        if (timeValue == null) {
            setSelected(true);
        }
    }
}
