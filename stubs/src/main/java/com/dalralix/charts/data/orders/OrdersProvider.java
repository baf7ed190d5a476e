// Stand-in for the charts library's orders provider (outside code): the order groups of the account, for the charts.
package com.dalralix.charts.data.orders;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class OrdersProvider {
    private static final OrdersProvider INSTANCE = new OrdersProvider();

    private volatile List<OrderGroupMessage> groups = new ArrayList<>();

    public static OrdersProvider getInstance() {
        return INSTANCE;
    }

    /** Takes the order groups of an account snapshot in place of the ones held. */
    public synchronized void orderSynch(PackedAccountInfoMessage accountInfo) {
        List<OrderGroupMessage> received = accountInfo.getGroups();
        groups = received == null ? new ArrayList<>() : new ArrayList<>(received);
    }

    /** Takes one changed order group: it replaces the one with its id; a group without orders is closed and dropped. */
    public synchronized void updateOrderGroup(OrderGroupMessage group) {
        List<OrderGroupMessage> changed = new ArrayList<>();
        for (OrderGroupMessage held : groups) {
            if (!held.getOrderGroupId().equals(group.getOrderGroupId())) {
                changed.add(held);
            }
        }
        if (!group.getOrders().isEmpty()) {
            changed.add(group);
        }
        groups = changed;
    }

    /** The order groups held: the open positions and pending orders of the account. */
    public List<OrderGroupMessage> getOrderGroups() {
        return new ArrayList<>(groups);
    }

    /** The instruments of the order groups held. */
    public Set<Instrument> getExposureInstruments() {
        Set<Instrument> instruments = EnumSet.noneOf(Instrument.class);
        for (OrderGroupMessage group : groups) {
            for (Instrument instrument : Instrument.values()) {
                if (instrument.getName().equals(group.getInstrument()) || instrument.name().equals(group.getInstrument())) {
                    instruments.add(instrument);
                }
            }
        }
        return instruments;
    }
}
