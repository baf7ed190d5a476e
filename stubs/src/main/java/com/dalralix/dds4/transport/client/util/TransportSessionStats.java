// Stand-in for the transport library's session statistics (outside code): time in the client queue and processing time per message class.
package com.dalralix.dds4.transport.client.util;

import com.dalralix.dds4.ping.StatsStruct;

import java.util.HashMap;
import java.util.Map;

/** Each poll gives the samples gathered since the last poll and starts afresh. */
public class TransportSessionStats {
    private Map<Class<?>, StatsStruct> inQueue = new HashMap<>();
    private Map<Class<?>, StatsStruct> processing = new HashMap<>();

    public synchronized void addServerMessage(Class<?> type, long queuedMillis, long processingMillis) {
        inQueue.computeIfAbsent(type, t -> new StatsStruct()).add(queuedMillis);
        processing.computeIfAbsent(type, t -> new StatsStruct()).add(processingMillis);
    }

    public synchronized Map<Class<?>, StatsStruct> pollServerMsgInClientQueueStats() {
        Map<Class<?>, StatsStruct> polled = inQueue;
        inQueue = new HashMap<>();
        return polled;
    }

    public synchronized Map<Class<?>, StatsStruct> pollServerMsgProcessingStats() {
        Map<Class<?>, StatsStruct> polled = processing;
        processing = new HashMap<>();
        return polled;
    }
}
