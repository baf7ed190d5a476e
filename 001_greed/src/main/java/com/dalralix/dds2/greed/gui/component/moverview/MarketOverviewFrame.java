/*
 * Shows one mini trade panel per subscribed instrument in a window that hides on close. As an
 * InstrumentListener it is given the starting set in init and, on every subscription change,
 * re-reads the full subscribed set from the instrument manager. Both routes go through
 * showInstruments, which turns the set into a sorted list of names and hands it to
 * MarketOverviewPanel.setInstruments on the event thread. The panel adds and removes mini panels
 * so that they match the names.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The market overview window (View menu): a mini trade panel for each subscribed instrument. As an
 * instrument listener it follows the subscriptions; closing only hides it.
 */
public class MarketOverviewFrame extends JFrame implements InstrumentListener {
    private static final long serialVersionUID = 1L;

    private final MarketOverviewPanel mainPanel = new MarketOverviewPanel();

    public MarketOverviewFrame() {
        super(LocalizationManager.getText("menu.item.market.overview"));
        // Closing only hides the window, so its panels and subscriptions live on for the next
        // show.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getContentPane().add(new JScrollPane(mainPanel), BorderLayout.CENTER);
        setSize(760, 420);
    }

    public MarketOverviewPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public void init(Set<Instrument> subscribedInstruments) {
        // The first set of subscribed instruments arrives here before any change is reported.
        showInstruments(subscribedInstruments);
    }

    @Override
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap,
            IInstrumentManager instrumentManager, boolean lock) {
        // The reported changes are not applied one by one; the manager's whole current set
        // replaces what is shown.
        showInstruments(instrumentManager.getSubscribedInstruments());
    }

    /** One mini panel per instrument, sorted by name; done on the event thread. */
    private void showInstruments(Set<Instrument> instruments) {
        // Names are the instruments' toString values, which the panels later parse back with
        // Instrument.fromString.
        final List<String> names = new ArrayList<String>();
        for (Instrument instrument : instruments) {
            names.add(instrument.toString());
        }
        // Sorting orders only panels that are new; existing ones keep their place. With A and C
        // shown and A, B, C subscribed, B is appended after C.
        Collections.sort(names);
        // Only the panel update is handed to the AWTThreadExecutor; collecting and sorting happen
        // on the thread that called the listener.
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                mainPanel.setInstruments(names);
            }
        }.execute();
    }
}
