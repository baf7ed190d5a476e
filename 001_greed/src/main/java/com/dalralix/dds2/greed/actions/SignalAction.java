/*
 * Sends the held signal message as a control request through the shared transport client, but only
 * while not logged off and while the transport is online; otherwise the signal is silently
 * dropped.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds3.transport.msg.ord.SignalMessage;

public class SignalAction extends AppActionEvent {
    private final SignalMessage signal;

    public SignalAction(final Object source, final SignalMessage signal) {
        super(source, false, false);
        this.signal = signal;
    }

    @Override
    public void doAction() {
        if(!GreedContext.isLogOff()){
            // The client is looked up from the context on every run, so whatever instance is
            // registered at that moment is used.
            GreedTransportClient transport = (GreedTransportClient) GreedContext.get("transportClient");
            if(transport.isOnline()) {
                transport.controlRequest(signal);
            }
        }
    }

}
