/*
 * Holds the mini panels in a left-aligned flow layout, together with a list that mirrors the
 * panels it has added. setInstruments brings that list in line with a set of instrument names.
 * Every removal goes through removeMiniPanel, which disposes the panel and removes it from the
 * layout.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The mini panels of the market overview, one per instrument, side by side in the order they were
 * added.
 */
public class MarketOverviewPanel extends TransparentPanel {
    private static final long serialVersionUID = 1L;

    private final List<MiniPanel> miniPanels = new ArrayList<MiniPanel>();

    public MarketOverviewPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 4));
    }

    public List<MiniPanel> getMiniPanels() {
        // A copy, so callers and the loops below can remove panels while iterating without
        // touching the live list.
        return new ArrayList<MiniPanel>(miniPanels);
    }

    /** Adds a panel for each instrument that has none, and removes the panels of the others. */
    public void setInstruments(Collection<String> instruments) {
        // Panels whose name is no longer wanted are removed first, then the missing names are
        // added.
        for (MiniPanel panel : getMiniPanels()) {
            if (!instruments.contains(panel.getInstrument())) {
                removeMiniPanel(panel);
            }
        }
        for (String instrument : instruments) {
            // The lookup allows at most one panel per name, even when a name appears twice in the
            // collection.
            if (getMiniPanel(instrument) == null) {
                MiniPanel panel = new MiniPanel(instrument, this);
                miniPanels.add(panel);
                add(panel);
            }
        }
        revalidate();
        repaint();
    }

    public MiniPanel getMiniPanel(String instrument) {
        for (MiniPanel panel : miniPanels) {
            if (panel.getInstrument().equals(instrument)) {
                return panel;
            }
        }
        return null;
    }

    public void removeMiniPanel(MiniPanel panel) {
        // A panel that is no longer in the list is ignored, so a second removal neither disposes
        // it again nor relayouts.
        if (miniPanels.remove(panel)) {
            panel.dispose();
            remove(panel);
            revalidate();
            repaint();
        }
    }

    public void dispose() {
        for (MiniPanel panel : getMiniPanels()) {
            removeMiniPanel(panel);
        }
    }
}
