// Stand-in for the transport message library (outside code): an order group (a position): its id, instrument and orders; sent to open, answered by the server.
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class OrderGroupMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String orderGroupId;
    private String externalSysId;
    private String instrument;
    private long timestamp;
    private List<OrderMessageExt> orders = new ArrayList<>();

    public String getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(String orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public String getExternalSysId() {
        return externalSysId;
    }

    public void setExternalSysId(String externalSysId) {
        this.externalSysId = externalSysId;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<OrderMessageExt> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderMessageExt> orders) {
        this.orders = orders;
    }
}
