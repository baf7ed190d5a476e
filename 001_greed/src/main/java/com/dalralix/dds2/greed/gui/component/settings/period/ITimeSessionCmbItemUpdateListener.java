package com.dalralix.dds2.greed.gui.component.settings.period;

import com.dalralix.api.Period;

import java.util.List;

/**
 * Told when the time sessions offered have changed, with the one to select.
 */
public interface ITimeSessionCmbItemUpdateListener {

    void updateListSelectionForTimeSessionCmb(List<Period> periodsInOrder, int selectedIndex);
}
