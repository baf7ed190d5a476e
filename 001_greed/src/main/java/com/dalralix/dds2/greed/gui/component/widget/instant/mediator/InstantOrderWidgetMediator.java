package com.dalralix.dds2.greed.gui.component.widget.instant.mediator;

import com.dalralix.dds2.greed.gui.component.widget.instant.InstantOrderWidget;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;

/**
 * Holds the GUI components of an instant order widget, with a back-reference to the widget; the
 * widget sets it in init and clears it in dispose.
 */
public class InstantOrderWidgetMediator extends AbstractMarketMediator {

    private InstantOrderWidget widget;

    public InstantOrderWidget getWidget() {
        return widget;
    }

    public void setWidget(InstantOrderWidget widget) {
        this.widget = widget;
    }
}
