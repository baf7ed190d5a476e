// Stand-in for the transport message library (outside code): the outcome per instrument of a subscription request, with the last quotes.
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstrumentSubscribeResponseMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private Map<String, InstrumentSubscriptionResult> results = new LinkedHashMap<>();
    private List<CurrencyMarket> lastTicks = new ArrayList<>();

    public Map<String, InstrumentSubscriptionResult> getResults() {
        return results;
    }

    public List<CurrencyMarket> getLastTicks() {
        return lastTicks;
    }
}
