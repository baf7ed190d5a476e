/*
 * Starts InstantOrderPlugin through PluginTestHost with GBPUSD as its preset instrument, then
 * fires a tick button colour change for the mediator's group. It checks that the tab shows the
 * instrument, sits inside the main window and keeps the chosen colour mode.
 */
package com.dalralix.dds2.greed.gui.plugins.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class InstantOrderPluginTest {

    @Test
    public void tabShowsThePluginsInstrumentAndKeepsTheChosenTickButtonColours() throws Exception {
        InstantOrderPluginMediator mediator = PluginTestHost.start(InstantOrderPlugin.class, "instrument", Instrument.GBPUSD);
        // The change is fired through invokeAndWait on the event thread, so it has been handled
        // before the assertions read the state.
        SwingUtilities.invokeAndWait(() -> GreedContext.getTickButtonColorController().fireColorChanged(mediator.getGroupId(), TickButtonColorMode.MODE_2));
        assertEquals(Instrument.GBPUSD, mediator.getCurrencyPairComboBox().getSelectedInstrument());
        // the tab is one of the main window's
        assertTrue(SwingUtilities.isDescendingFrom(mediator.getCurrencyPairComboBox(), (Component) GreedContext.get(GreedContext.CLIENT_GUI)));
        assertEquals(TickButtonColorMode.MODE_2, mediator.getPlugin().getTickButtonColorMode());
    }
}
