/*
 * Instrument menu listener whose ticks follow a subclass-supplied list of added instruments
 * instead of subscriptions, and which pairs each subscription with a mini panel. menuSelected
 * refreshes that list before handing the event to the parent; ticking runs the disclaimer check,
 * subscribes and then adds a mini panel, while unticking only removes the mini panel and leaves
 * the subscription as it is.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

public abstract class MOFInstrumentListener
        extends InstrumentMenuListener {

    private List<Instrument> addedInstruments = null;

    @Override
    public void menuSelected(MenuEvent e) {
        // createInstrumentItem reads this list, which is null until the first menuSelected, so it
        // is fetched again here before the parent sees the event.
        addedInstruments = getAddedInstruments();
        super.menuSelected(e);
    }

    public abstract List<Instrument> getAddedInstruments();

    public abstract void removeMiniPanelByInstruments(String[] instruments);

    public abstract void addMiniPanelByInstruments(String[] instruments);

    @Override
    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        final JLocalizableMenuItem instrumentItem = new CommonCheckBoxMenuItem(null);
        final Instrument instrument = Instrument.fromString(financialInstrument.getName());

        instrumentItem.setSelected(addedInstruments.contains(instrument));

        return instrumentItem;
    }

    @Override
    protected ActionListener getActionListener() {
        if (action == null) {
            action = e -> {
                this.instrument = Instrument.fromString(e.getActionCommand());

                boolean selected = ((JMenuItem) e.getSource()).isSelected();

                if (selected) {
                    if (PlatformServiceProvider.getInstance().getDisclaimerChecker().checkInstrumentDisclaimers(
                            instrument, false).failed()) {
                        return;
                    }

                    subscribeInstrument();
                } else {
                    // Unlike the parent listener, unticking here does not call InstrumentRemover;
                    // only the mini panel is removed.
                    removeMiniPanelByInstruments(new String[]{e.getActionCommand()});
                }
            };
        }
        return action;
    }

    @Override
    public void subscribeInstrument() {
        // The parent subscribes first; the mini panel is then added under the instrument's string
        // form.
        super.subscribeInstrument();
        addMiniPanelByInstruments(new String[]{instrument.toString()});
    }
}
