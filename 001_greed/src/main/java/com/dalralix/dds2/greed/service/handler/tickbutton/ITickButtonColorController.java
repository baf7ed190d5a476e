/*
 * Keeps a tick button color mode per panel id, with slot 0 as the default, loads that default, and
 * notifies listeners when a mode changes.
 */
package com.dalralix.dds2.greed.service.handler.tickbutton;

import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;

public interface ITickButtonColorController {
    void loadMap();
    void addListener(ITickButtonColorListener widget);

    void removeListener(ITickButtonColorListener widget);

    void fireColorChanged(long applicableId, TickButtonColorMode tickColorMode);

    TickButtonColorMode getModeForPanel(long orderPanelID);

    /** The mode of the default slot 0. */
    TickButtonColorMode getSelectedColorMode();
}
