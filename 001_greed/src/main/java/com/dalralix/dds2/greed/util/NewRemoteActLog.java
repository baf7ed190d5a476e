/*
 * Every add overload builds a JSON object with createJSONObject, possibly extending it with order
 * details, and hands it to addJSONObject. addJSONObject stamps the object with a time, a sequence
 * number and a message id, then queues it in pending. The first call to startSending that finds a
 * service address creates the sending thread and a timer. From then on, the timer moves the
 * pending messages into messagesToSend once per period. Subclasses change only the address, by
 * overriding getServiceUrl.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.RemoteLogMessages.TradeRemoteLogMessages;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.NewRemoteLogDataBean;
import com.dalralix.dds2.greed.remotelog.NewRemoteLogSendingThread;
import com.dalralix.dds2.greed.remotelog.RemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.json.JSONObject;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity log of the new remote log service: each message is built as JSON and handed, every
 * RATE seconds, to a {@link NewRemoteLogSendingThread} that posts it to the address kept by
 * {@link RemoteLog#initialize(String, String)}. The thread starts with the first message.
 */
public class NewRemoteActLog implements IRemoteActLog {
    private static final Logger LOGGER = LoggerFactory.getLogger(NewRemoteActLog.class);

    /**
     * The interval between hand-overs, in seconds; startSending treats any value below 1 as 1.
     */
    private final int rate;
    /**
     * Starts at 0, so the first message gets number 1. Being atomic, it gives each message of this
     * instance a distinct number even when several threads log at once.
     */
    private final AtomicLong messageSequenceNumber = new AtomicLong(0);
    /** Messages waiting for the next send interval. */
    private final LinkedBlockingQueue<NewRemoteLogDataBean> pending = new LinkedBlockingQueue<>();
    /**
     * The queue given to the sending thread. In this class only the timer's drainTo fills it.
     */
    private final LinkedBlockingQueue<NewRemoteLogDataBean> messagesToSend = new LinkedBlockingQueue<>();
    /**
     * Stays null until a service address is found; once set, it is never replaced. It is read and
     * written only inside the synchronized startSending.
     */
    private NewRemoteLogSendingThread sendingThread;

    public NewRemoteActLog(int rate) {
        this.rate = rate;
    }

    /** The address that the messages are posted to. */
    protected String getServiceUrl() {
        return RemoteLog.getNewServiceUrl();
    }

    @Override
    public void addMessage(String key, List<String> value) {
        // For example, key "a" with values ["x", "y"] gives the text "a: x, y".
        add(key + ": " + String.join(", ", value));
    }

    @Override
    public void addPingMessage(String key, List<PingResult> pingResults) {
        // Each result is written with its toString and followed by ';', so two results give "key:
        // r1; r2;".
        StringBuilder text = new StringBuilder(key).append(':');
        for (PingResult pingResult : pingResults) {
            text.append(' ').append(pingResult).append(';');
        }
        add(text.toString());
    }

    @Override
    public void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction) {
        addJSONObject(createOrderGroupJSONObject(parent, orderGroup, direction), null, false);
    }

    @Override
    public void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction, boolean defered, long millisId) {
        JSONObject jsonObject = createOrderGroupJSONObject(parent, orderGroup, direction);
        // Both values are stored as strings, for example "true" and "1700".
        jsonObject.put("DEFERRED", String.valueOf(defered));
        jsonObject.put("REQUEST_ID", String.valueOf(millisId));
        addJSONObject(jsonObject, null, false);
    }

    @Override
    public void add(OrderGroupMessage prevOrderGroup, OrderGroupMessage modifiedOrderGroup) {
        // Both groups are written out by describe, old first, then the modified one after the
        // arrow.
        add("Modifying order: " + describe(prevOrderGroup) + " -> " + describe(modifiedOrderGroup));
    }

    @Override
    public void add(String message) {
        addJSONObject(createJSONObject(message, null, null), null, false);
    }

    @Override
    public void add(String message, String platformType, RemoteLogMessageType remoteLogMessageType, AlsMessageBean alsMessageBean) {
        // The platform type, when given, replaces the default platform name, and the message type
        // is written as its enum name.
        addJSONObject(createJSONObject(message, platformType, remoteLogMessageType), null, false);
    }

    @Override
    public void add(String message, long serverTimestamp) {
        // The caller's server timestamp is used as is and flagged as server time, so the session
        // clock is not consulted.
        addJSONObject(createJSONObject(message, null, null), serverTimestamp, true);
    }

    @Override
    public void add(String message, long serverTimestamp, String platformType) {
        addJSONObject(createJSONObject(message, platformType, null), serverTimestamp, true);
    }

    @Override
    public void add(OrderMessage cancelledOrder) {
        add("Cancelling order: " + describe(cancelledOrder));
    }

    private JSONObject createOrderGroupJSONObject(Object parent, OrderGroupMessage orderGroup, OrderDirection direction) {
        // The direction and the group description together fill the SENDING_ORDER pattern as its
        // single argument.
        JSONObject jsonObject = createJSONObject(
                MessageFormat.format(TradeRemoteLogMessages.SENDING_ORDER, direction + " " + describe(orderGroup)), null, null);
        if (parent != null) {
            // The key records the class of the object that sent the order, not the object itself.
            jsonObject.put("SOURCE", parent.getClass().getName());
        }
        return jsonObject;
    }

    private static JSONObject createJSONObject(String message, String platformType, RemoteLogMessageType remoteLogMessageType) {
        JSONObject jsonObject = new JSONObject(true);
        // The login is trimmed, and the key is left out entirely when no account name is
        // configured.
        String loginName = (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
        if (loginName != null) {
            jsonObject.put("LOGIN", loginName.trim());
        }
        jsonObject.put("LEVEL", IRemoteDevLog.RemoteLogMessageLevel.INFO_MESSAGE.getMessageType());
        jsonObject.put("MSG", message);
        jsonObject.put("PLATFORM_VERSION", CommonContext.CLIENT_VERSION);
        // addJSONObject reads this key back to give the data bean its platform type, so the two
        // key names must match.
        jsonObject.put("platform_type", platformType != null ? platformType : GuiUtilsAndConstants.getPlatformName(false));
        if (remoteLogMessageType != null) {
            jsonObject.put("MESSAGE_TYPE", remoteLogMessageType.name());
        }
        return jsonObject;
    }

    /** The time is the given server time, else the server time of the session when known, else the local clock. */
    private void addJSONObject(JSONObject jsonObject, Long time, boolean serverTime) {
        try {
            if (time == null) {
                Long serverTimeValue = GreedContext.getServerTime();
                // The flag is true only when the session reports a positive server time. A null or
                // 0 value falls back to the local clock, with the flag set to false.
                serverTime = serverTimeValue != null && serverTimeValue > 0;
                time = serverTime ? serverTimeValue : System.currentTimeMillis();
            }
            // Milliseconds, stored as a string.
            jsonObject.put("PLATFORM_TIMESTAMP", String.valueOf(time));
            long messageSn = messageSequenceNumber.incrementAndGet();
            // For example, the seventh message gets "<random UUID>-7", so ids stay distinct even
            // if two instances share a sequence number.
            String messageId = UUID.randomUUID() + "-" + messageSn;
            jsonObject.put("MESSAGE_ID", messageId);
            // Offering to this unbounded queue does not block the logging thread.
            pending.offer(new NewRemoteLogDataBean(messageSn, jsonObject, (String) jsonObject.get("platform_type"), messageId, serverTime));
            // The message is queued before the start is attempted. If no address is known yet, it
            // is dropped together with every other pending message.
            startSending();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Synchronized so that two threads logging their first message at the same time create only
     * one thread and one timer.
     */
    private synchronized void startSending() {
        if (sendingThread != null) {
            return;
        }
        String serviceUrl = getServiceUrl();
        if (serviceUrl == null) {
            LOGGER.error("Cannot send the activity log, the service URL is null.");
            // sendingThread stays null here, so the next message tries the address again.
            pending.clear();
            return;
        }
        sendingThread = new NewRemoteLogSendingThread(messagesToSend, serviceUrl);
        sendingThread.start();
        // For example, a rate of 5 gives 5000 ms, and a rate of 0 or less gives 1000 ms.
        long period = TimeUnit.SECONDS.toMillis(Math.max(1, rate));
        // The timer thread is a daemon, so it does not keep the JVM running. The first hand-over
        // comes one period after the start.
        new Timer("RemoteActLogTimer", true).schedule(new TimerTask() {
            @Override
            public void run() {
                // Moves every message queued so far in one batch, keeping their order.
                pending.drainTo(messagesToSend);
            }
        }, period, period);
    }

    private static String describe(OrderGroupMessage orderGroup) {
        StringBuilder text = new StringBuilder();
        append(text, "orderGroupId", orderGroup.getOrderGroupId());
        append(text, "instrument", orderGroup.getInstrument());
        StringBuilder orders = new StringBuilder("[");
        for (OrderMessage order : orderGroup.getOrders()) {
            // The buffer already holds "[", so a separator is added only from the second order on;
            // for example "[a; b]".
            orders.append(orders.length() > 1 ? "; " : "").append(describe(order));
        }
        append(text, "orders", orders.append(']'));
        return text.toString();
    }

    private static String describe(OrderMessage order) {
        StringBuilder text = new StringBuilder();
        // Only the extended message carries an order id.
        if (order instanceof OrderMessageExt) {
            append(text, "orderId", ((OrderMessageExt) order).getOrderId());
        }
        append(text, "orderGroupId", order.getOrderGroupId());
        append(text, "instrument", order.getInstrument());
        append(text, "side", order.getSide());
        append(text, "direction", order.getDirection());
        append(text, "state", order.getState());
        append(text, "amount", order.getAmount());
        append(text, "priceClient", order.getPriceClient());
        append(text, "priceStop", order.getPriceStop());
        append(text, "stopDirection", order.getStopDirection());
        append(text, "priceLimit", order.getPriceLimit());
        append(text, "priceTrailingLimit", order.getPriceTrailingLimit());
        // Passing null for false makes append skip the flag, so it appears only when true.
        append(text, "stopLoss", order.isStopLoss() ? Boolean.TRUE : null);
        append(text, "takeProfit", order.isTakeProfit() ? Boolean.TRUE : null);
        return text.toString();
    }

    /** Leaves out null values. */
    private static void append(StringBuilder text, String name, Object value) {
        if (value != null) {
            text.append(text.length() > 0 ? ", " : "").append(name).append('=')
                    .append(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value);
        }
    }
}
