package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.ddsApi.InitRequestMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the server to send the account's orders and positions again, as one packed snapshot when
 * packed is set; the snapshot comes back as a push and syncs the orders.
 */
public class ReloadAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadAction.class);

    private final boolean packed;

    public ReloadAction(AccountInfoMessage accountInfo, boolean packed) {
        super(accountInfo, false, false);
        this.packed = packed;
    }

    @Override
    public void doAction() {
        GreedTransportClient transport = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
        if (transport == null || !transport.isOnline()) {
            LOGGER.warn("Transport is offline, account reload skipped");
            return;
        }
        InitRequestMessage initRequest = new InitRequestMessage();
        initRequest.setSendPacked(packed);
        transport.controlRequest(initRequest);
    }
}
