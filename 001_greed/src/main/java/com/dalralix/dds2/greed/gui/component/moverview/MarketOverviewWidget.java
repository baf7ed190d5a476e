/*
 * Puts the market overview panel into a scrollable widget; the widget reports that it is not
 * restorable, and disposing it first disposes every mini panel.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;

import javax.swing.JScrollPane;

/**
 * The market overview as a widget: its mini panels, one per subscribed instrument.
 */
public class MarketOverviewWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final MarketOverviewPanel mainPanel = new MarketOverviewPanel();

    public MarketOverviewWidget(Integer panelId) {
        super(panelId, "menu.item.market.overview");
        setContentPanel(new JScrollPane(mainPanel));
    }

    public MarketOverviewPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public boolean isRestorable() {
        return false;
    }

    @Override
    public void dispose() {
        // The mini panels are disposed before the widget itself, so their decorators and ticker
        // buttons are released too.
        mainPanel.dispose();
        super.dispose();
    }
}
