/*
 * Menu listener that, for a chosen instrument, runs the disclaimer check and, only if it passes,
 * asks the workspace helper to show that instrument's chart.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.awt.event.ActionListener;

public class ChartsMenuListener
        extends CurrencyMenuListener {
    private Instrument instrument;

    @Override
    protected ActionListener getActionListener() {
        return e -> {
            // The action command carries the instrument name; it is kept in the field so
            // subscribeInstrument, which is also public, opens the same instrument later.
            instrument = Instrument.fromString(e.getActionCommand());

            if (PlatformServiceProvider.getInstance().getDisclaimerChecker().checkInstrumentDisclaimers(instrument,
                    false).failed()) {
                return;
            }

            subscribeInstrument();
        };
    }

    public void subscribeInstrument() {
        ((ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER)).getWorkspaceHelper()
                .showChart(instrument, false);
    }
}
