/*
 * Builds a popup menu of check-box instrument items for one chart and turns each toggle into
 * adding or removing that instrument as an overlay on the chart. The menu is cleared and rebuilt
 * each time the popup opens. Each item is checked when its instrument is already on the chart, and
 * the chart's first instrument is disabled. Checking an item adds the instrument unless five are
 * already shown, first subscribing to it after a disclaimer check if it is not subscribed.
 * Unchecking removes it by its position in the chart's instrument list.
 */
package com.dalralix.dds2.greed.gui.component.chart.buttons;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.component.tree.listeners.CurrencyPopupMenuListener;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

public class ChartInstrumentOverlayPopupMenuListener extends CurrencyPopupMenuListener {

    /**
     * Created once on first request and reused, so every menu build shares the same listener.
     */
    private ActionListener action;
    Integer chartId;
    /**
     * Holds the most recently toggled instrument; the listener sets it before subscribeInstrument
     * reads it.
     */
    Instrument instrument;

    public void populateMenu(Container c) {
        populateMenu(c, getInstruments(), getActionListener());
    }

    public ChartInstrumentOverlayPopupMenuListener(Integer chartId) {
        this.chartId = chartId;
    }

    @Override
    protected ActionListener getActionListener() {
        if (action == null) {
            action = e -> {
                // The action command carries the instrument's name, which is parsed back into an
                // Instrument.
                instrument = Instrument.fromString(e.getActionCommand());
                // isSelected already reflects the click, so false here means the user just
                // unchecked the item.
                if(!((JMenuItem) e.getSource()).isSelected()) {
                    Instrument[] instruments = DDSChartsControllerImpl.getInstance().getInstruments(chartId);
                    // The instrument at index 0 is the chart's main one and cannot be removed, so
                    // the check mark is restored.
                    if (instrument.equals(instruments[0])) {
                        ((JMenuItem) e.getSource()).setSelected(true);
                        return;
                    }
                    for (int instrumentIdx=0; instrumentIdx<instruments.length; instrumentIdx++) {
                        if (instruments[instrumentIdx].equals(instrument)) {
                            // Removal is by position, e.g. the third instrument in the chart's
                            // list is removed at index 2.
                            DDSChartsControllerImpl.getInstance().removeInstrument(chartId, instrumentIdx);
                            DDSChartsControllerImpl.getInstance().requestFocus(chartId);
                            return;
                        }
                    }
                    return;
                } else {
                    int instrumentsCount = DDSChartsControllerImpl.getInstance().getInstrumentsCount(chartId);
                    // Caps a chart at five instruments; checking a sixth reverts the check mark
                    // and adds nothing.
                    if (instrumentsCount >= 5) {
                        ((JMenuItem) e.getSource()).setSelected(false);
                        return;
                    } else if (!InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument)) {
                        // A failed disclaimer check returns before subscribing or adding the
                        // instrument.
                        if (PlatformServiceProvider.getInstance().getDisclaimerChecker()
                                .checkInstrumentDisclaimers(instrument, false).failed())
                            return;
                        subscribeInstrument();
                    }
                }

                // Reached only on the checked path, once any needed subscription is done.
                DDSChartsControllerImpl.getInstance().addInstrument(chartId, instrument, null);
                DDSChartsControllerImpl.getInstance().requestFocus(chartId);
            };
        }
        return action;
    }

    @Override
    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        JLocalizableMenuItem instrumentItem = new CommonCheckBoxMenuItem(null);

        Instrument instrument = Instrument.fromString(financialInstrument.getName());
        Instrument[] instruments = DDSChartsControllerImpl.getInstance().getInstruments(chartId);
        // The check state mirrors the chart's instruments at the moment the menu is built.
        instrumentItem.setSelected(Arrays.asList(instruments).contains(instrument));
        instrumentItem.setEnabled(!instrument.equals(instruments[0]));
        return instrumentItem;
    }

    public void subscribeInstrument() {
        if (this.instrument != null) {
            InstrumentSubscriptionUtils.subscribe(Collections.singleton(this.instrument), false);
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (!(e.getSource() instanceof JPopupMenu)) {
            return;
        }

        // Clearing first keeps the rebuilt items from being appended to the previous ones.
        removeAllItems(e);
        populateMenu((Container) e.getSource(), getInstruments(), getActionListener());
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
    }
}
