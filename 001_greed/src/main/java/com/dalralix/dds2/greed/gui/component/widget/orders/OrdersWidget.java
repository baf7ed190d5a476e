package com.dalralix.dds2.greed.gui.component.widget.orders;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.orders.OrdersPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

/**
 * The pending orders of the account in the bottom area; the main window reaches its panel through
 * getOrdersPanel. It cannot be closed.
 */
public class OrdersWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final OrdersPanel ordersPanel;

    public OrdersWidget(Integer panelId) {
        super(panelId, "tab.orders");
        containerType = ContainerType.BOTTOM;
        ordersPanel = new OrdersPanel();
        setContentPanel(ordersPanel);
        setCloseAllowed(false);
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (gui != null) {
            gui.setOrdersPanel(ordersPanel);
        }
    }

    public OrdersPanel getOrdersPanel() {
        return ordersPanel;
    }

    /** The instrument of the selected order; null when none is selected. */
    public String getSelectedInstrument() {
        return ordersPanel.getSelectedInstrument();
    }

    @Override
    public void dispose() {
        ordersPanel.dispose();
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (gui != null && gui.getOrdersPanel() == ordersPanel) {
            gui.setOrdersPanel(null);
        }
        super.dispose();
    }
}
