package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.dds2.greed.util.TransportInitializer;

/**
 * Reconnects the session the user asked for: the transport client is closed and a new one opens
 * the session again; the status bar then shows whether it is online.
 */
public class ReloginAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    public ReloginAction(Object source) {
        super(source, false, true);
    }

    @Override
    public void doAction() {
        new TransportInitializer().initialize(true);
    }

    @Override
    public void updateGuiAfter() {
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        GreedTransportClient transportClient = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
        if (clientForm != null) {
            clientForm.setConnectStatus(transportClient != null && transportClient.isOnline() ? ConnectStatus.ONLINE : ConnectStatus.OFFLINE);
        }
    }
}
