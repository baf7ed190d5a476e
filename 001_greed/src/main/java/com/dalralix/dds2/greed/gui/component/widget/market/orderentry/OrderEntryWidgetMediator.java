/*
 * Adds to the shared market mediator a back-reference to the owning order-entry widget; the widget
 * clears it on dispose.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.orderentry;

import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;

public class OrderEntryWidgetMediator extends AbstractMarketMediator {

    private OrderEntryWidget widget;

    public OrderEntryWidget getWidget() {
        return widget;
    }

    public void setWidget(OrderEntryWidget widget) {
        this.widget = widget;
    }
}
