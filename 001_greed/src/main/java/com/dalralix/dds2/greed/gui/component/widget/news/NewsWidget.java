/*
 * Creates a news panel, makes it the current news panel on ClientForm, subscribes it, places it in
 * the bottom container with the toolbar hidden, and only then announces the widget. dispose ends
 * the subscription of whatever panel ClientForm holds at that moment and clears the reference.
 */
package com.dalralix.dds2.greed.gui.component.widget.news;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the market news panel in the bottom container and registers it on ClientForm, where the
 * news events find it; closing the widget ends the subscription.
 */
public class NewsWidget extends AbstractWidget {
    private static final Logger LOGGER = LoggerFactory.getLogger(NewsWidget.class);

    public NewsWidget(Integer id) {
        super(id, "tab.dowjones.news");
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        DowJonesNewsPanel newsPanel = new DowJonesNewsPanel();
        clientForm.setNewsPanel(newsPanel);

        LOGGER.debug("Subscribing to market news");
        newsPanel.subscribe();

        setContentPanel(newsPanel);
        toolbar.setVisible(false);
        containerType = ContainerType.BOTTOM;

        // Fired last, so listeners see a widget with its content and container already set.
        GreedContext.getWidgetEventManager().fireWidgetCreatedEvent(this);
    }

    @Override
    public void dispose() {
        super.dispose();

        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        // Read back from ClientForm rather than a field, so the panel unsubscribed is the one
        // registered there now, and null is skipped.
        DowJonesNewsPanel newsPanel = clientForm.getNewsPanel();
        if (newsPanel != null) {
            newsPanel.unsubscribe();
        }
        clientForm.setNewsPanel(null);
    }
}
