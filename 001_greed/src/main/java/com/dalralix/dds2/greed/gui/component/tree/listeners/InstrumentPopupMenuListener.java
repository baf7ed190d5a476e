/*
 * Popup-menu counterpart of the check-box instrument listener: items show whether each instrument
 * is subscribed, and the shared action subscribes a ticked instrument once the disclaimer check
 * passes or removes an unticked one. The parsed instrument stays in a field so subscribeInstrument
 * can act on the last clicked entry.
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

public class InstrumentPopupMenuListener
        extends CurrencyPopupMenuListener {

    protected Instrument instrument;

    protected ActionListener action;

    @Override
    protected ActionListener getActionListener() {
        if (action == null) {
            action = e -> {
                // Set before the disclaimer check, so even a failed check leaves this instrument
                // as the one subscribeInstrument would use.
                this.instrument = Instrument.fromString(e.getActionCommand());

                boolean selected = ((JMenuItem) e.getSource()).isSelected();

                if (selected) {
                    if (PlatformServiceProvider.getInstance().getDisclaimerChecker().checkInstrumentDisclaimers(
                            instrument, false).failed()) {
                        return;
                    }

                    subscribeInstrument();
                } else {
                    InstrumentRemover.removeInstruments(null, new String[]{e.getActionCommand()});
                }
            };
        }
        return action;
    }

    @Override
    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        // Only the item's selected state is set here, from whether the named instrument is already
        // subscribed.
        final JLocalizableMenuItem instrumentItem = new CommonCheckBoxMenuItem(null);
        final Instrument instrument = Instrument.fromString(financialInstrument.getName());

        instrumentItem.setSelected(InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument));

        return instrumentItem;
    }

    public void subscribeInstrument() {
        // Guards calls made before any menu action has parsed an instrument.
        if (instrument == null) {
            return;
        }

        InstrumentSubscriptionUtils.subscribeAndSelect(instrument);
    }
}
