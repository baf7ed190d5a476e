/*
 * Check-box menu listener that subscribes or unsubscribes instruments: each item starts ticked
 * when its instrument is already subscribed, and one shared action subscribes on tick after a
 * disclaimer check or removes the instrument on untick. The last clicked instrument is kept in a
 * field that subscribeInstrument reads.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentRemover;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The instrument menuSelected listener.
 */
public class InstrumentMenuListener
        extends CurrencyMenuListener {

    protected ActionListener action;

    protected Instrument instrument;

    @Override
    protected ActionListener getActionListener() {
        // Built lazily once and then reused, so every item gets the same listener instance.
        if (action == null) {
            action = e -> {
                instrument = Instrument.fromString(e.getActionCommand());

                // The item's selected state at the time of the click picks the branch: ticked
                // subscribes, unticked removes.
                boolean selected = ((JMenuItem) e.getSource()).isSelected();

                if (selected) {
                    if (PlatformServiceProvider.getInstance().getDisclaimerChecker().checkInstrumentDisclaimers(
                            instrument, false).failed()) {
                        return;
                    }

                    subscribeInstrument();
                } else {
                    // Removal takes the raw action command string rather than the parsed
                    // instrument.
                    InstrumentRemover.removeInstruments(null, new String[]{e.getActionCommand()});
                }

            };
        }
        return action;
    }

    @Override
    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        final JLocalizableMenuItem instrumentItem = new CommonCheckBoxMenuItem(null);
        final Instrument instrument = Instrument.fromString(financialInstrument.getName());

        instrumentItem.setSelected(InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument));

        return instrumentItem;
    }

    public void subscribeInstrument() {
        // Nothing happens until a click has set instrument.
        if (instrument == null) {
            return;
        }

        InstrumentSubscriptionUtils.subscribeAndSelect(instrument);
    }

}
