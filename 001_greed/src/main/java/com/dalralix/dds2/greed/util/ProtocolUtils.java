package com.dalralix.dds2.greed.util;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderState;

/**
 * Finds the orders of a group by their role: the opening order, the stop loss and the take profit.
 */
public final class ProtocolUtils {

    private ProtocolUtils() {
    }

    /** The order that opens the group; null when the group has none. */
    public static OrderMessageExt getOpeningOrder(OrderGroupMessage group) {
        for (OrderMessageExt order : group.getOrders()) {
            if (order.getDirection() == OrderDirection.OPEN) {
                return order;
            }
        }
        return null;
    }

    /** The closing order marked as stop loss; null when the group has none. */
    public static OrderMessageExt getStopLossOrder(OrderGroupMessage group) {
        for (OrderMessageExt order : group.getOrders()) {
            if (order.getDirection() == OrderDirection.CLOSE && order.isStopLoss()) {
                return order;
            }
        }
        return null;
    }

    /** The closing order marked as take profit; null when the group has none. */
    public static OrderMessageExt getTakeProfitOrder(OrderGroupMessage group) {
        for (OrderMessageExt order : group.getOrders()) {
            if (order.getDirection() == OrderDirection.CLOSE && order.isTakeProfit()) {
                return order;
            }
        }
        return null;
    }

    /** An order that is filled or cancelled can no longer be selected, edited or cancelled. */
    public static boolean isDisabled(OrderMessageExt order) {
        return order.getState() == OrderState.FILLED || order.getState() == OrderState.CANCELLED;
    }
}
