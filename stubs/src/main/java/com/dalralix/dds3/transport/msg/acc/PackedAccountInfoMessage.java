// Stand-in for the transport message library (outside code): the whole account at once: pending orders and order groups (positions).
package com.dalralix.dds3.transport.msg.acc;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class PackedAccountInfoMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private List<OrderMessageExt> orders = new ArrayList<>();
    private List<OrderGroupMessage> groups = new ArrayList<>();

    public List<OrderMessageExt> getOrders() {
        return orders;
    }

    public List<OrderGroupMessage> getGroups() {
        return groups;
    }
}
