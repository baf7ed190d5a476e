/*
 * Marks the client as disconnected: updateGuiBefore sets the main form's connect status to
 * OFFLINE, and doAction tells the feed data provider, if one is registered, that the connection
 * dropped.
 */
package com.dalralix.dds2.greed.actions.connections;

import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;

public class ReconnectInfoAction extends AppActionEvent {

    public ReconnectInfoAction(Object aSource) {
        super(aSource, true, false);
    }

    private ClientForm gui;

    @Override
    public void doAction() {

        // The feed data provider is skipped when none is registered in the context.
        if (GreedContext.get(GreedContext.FEED_DATA_PROVIDER) != null) {
            FeedDataProvider feedDataProvider = (FeedDataProvider) GreedContext.get(GreedContext.FEED_DATA_PROVIDER);
            feedDataProvider.disconnected();
        }
    }

    @Override
    public void updateGuiBefore() {
        gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        gui.setConnectStatus(ConnectStatus.OFFLINE);
    }

}
