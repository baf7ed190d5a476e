package com.dalralix.dds2.greed.actions.orders;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.transport.common.msg.ProtocolMessage;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.dalralix.ui.l10n.LocalizationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The event every order screen publishes to place, change, close or cancel an order group: its
 * work step writes the group to the trade log and hands it to the transport client, which sends it
 * to the trading server. The server answers with the changed group (and a notice); a group that
 * cannot be sent, or that the server refuses, is reported in the message log.
 */
public class OrderEntryAction extends AppActionEvent {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderEntryAction.class);

    private final transient OrderGroupMessage orderGroup;
    private final boolean deferedTradeLog;

    public OrderEntryAction(Object source, OrderGroupMessage orderGroup, boolean deferedTradeLog) {
        super(source, false, false);
        this.orderGroup = orderGroup;
        this.deferedTradeLog = deferedTradeLog;
    }

    public OrderGroupMessage getOrderGroup() {
        return orderGroup;
    }

    @Override
    public void doAction() {
        IRemoteActLog remoteActLog = GreedContext.getRemoteActLog();
        if (remoteActLog != null) {
            OrderMessageExt opening = ProtocolUtils.getOpeningOrder(orderGroup);
            remoteActLog.add(getSource(), orderGroup, opening == null ? OrderDirection.CLOSE : OrderDirection.OPEN,
                    deferedTradeLog, System.currentTimeMillis());
        }
        GreedTransportClient transport = GreedContext.getGreedTransportClient(this);
        if (transport == null || !transport.isOnline()) {
            postWarning(LocalizationManager.getTextWithArguments("order.not.sent.offline",
                    new Object[] {orderGroup.getInstrument()}));
            return;
        }
        OrderResponseTimeMgr.getInstance().regOutgoingMsg(orderGroup);
        ProtocolMessage answer = transport.controlRequest(orderGroup);
        if (answer instanceof ErrorResponseMessage) {
            String reason = ((ErrorResponseMessage) answer).getReason();
            LOGGER.warn("Order group for " + orderGroup.getInstrument() + " not placed: " + reason);
            postWarning(LocalizationManager.getTextWithArguments("order.not.sent",
                    new Object[] {orderGroup.getInstrument(), reason}));
        }
    }

    private void postWarning(String text) {
        Notification notification = new Notification(null, text);
        notification.setPriority("WARNING");
        GreedContext.publishEvent(new PostMessageAction(this, notification));
    }
}
