/*
 * Bottom tab that shows the strategies content pane and gives others access to it; it announces
 * its creation to the widget event manager.
 */
package com.dalralix.dds2.greed.gui.component.widget.strategies;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

/**
 * The strategies tab at the bottom: the strategies opened to run, started and stopped there.
 */
public class StrategiesWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;

    private final StrategiesContentPane strategiesContentPane = new StrategiesContentPane();

    public StrategiesWidget(Integer panelId) {
        super(panelId, "tab.strategies");
        containerType = ContainerType.BOTTOM;
        setContentPanel(strategiesContentPane);
        // Fired last, once the content pane is set, so a listener reacting to the event can
        // already reach the pane through getStrategiesContentPane.
        GreedContext.getWidgetEventManager().fireWidgetCreatedEvent(this);
    }

    public StrategiesContentPane getStrategiesContentPane() {
        return strategiesContentPane;
    }
}
