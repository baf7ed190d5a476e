package com.dalralix.dds2.greed.remotelog;

import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderDirection;

import java.util.List;

/**
 * The activity log: what the user did, sent to the remote log server.
 */
public interface IRemoteActLog {

    void addMessage(String key, List<String> value);

    void addPingMessage(String key, List<PingResult> pingResults);

    /** An order group sent by parent to open or close a position. */
    void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction);

    /** As above; a deferred order is logged under its millisId. */
    void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction, boolean defered, long millisId);

    /** An order group changed from prevOrderGroup to modifiedOrderGroup. */
    void add(OrderGroupMessage prevOrderGroup, OrderGroupMessage modifiedOrderGroup);

    void add(String message);

    void add(String message, String platformType, RemoteLogMessageType remoteLogMessageType, AlsMessageBean alsMessageBean);

    void add(String message, long serverTimestamp);

    void add(String message, long serverTimestamp, String platformType);

    void add(OrderMessage cancelledOrder);
}
