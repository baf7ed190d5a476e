/*
 * Builds the default stop loss and take profit close orders from the per-instrument-type pip
 * offsets in the client settings. It also collects the instruments that have groups with orders in
 * the orders provider. The two helpers are independent.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Order helpers of the order entry screens.
 */
public final class OrderUtils {

    /**
     * Minus one as a BigDecimal.
     */
    public static final BigDecimal NEGATIVE_ONE = BigDecimal.ONE.negate();

    private OrderUtils() {
    }

    /**
     * Appends the default stop loss and take profit of the settings to a market group: each is added
     * only when its stored offset in pips is above zero, as a closing order on the other side whose
     * stop price lies that many pips from the opening order's client price.
     */
    public static void addDefaultStopLossAndTakeProfitToMarketGroup(OrderMessageExt openingOrder, List<OrderMessageExt> orders) {
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // Nothing is added without settings or without a client price, since both offsets are
        // measured from that price.
        if (storage == null || openingOrder.getPriceClient() == null) {
            return;
        }
        Instrument instrument = Instrument.fromString(openingOrder.getInstrument());
        InstrumentsType type = InstrumentsType.getType(instrument);
        // valueOf(double) uses the double's shortest decimal form, for example 0.0001 for a
        // four-digit pair.
        BigDecimal pip = BigDecimal.valueOf(instrument.getPipValue());
        boolean buy = openingOrder.getSide() == OrderSide.BUY;
        BigDecimal stopLossOffset = storage.restoreStopLossOffset(type);
        if (stopLossOffset != null && stopLossOffset.signum() > 0) {
            // For example, a BUY at 1.1000 with a 20-pip offset and a 0.0001 pip gives a shift of
            // 0.0020 and a stop at 1.0980 triggered by LESS_BID. A SELL would get a stop at 1.1020
            // with GREATER_ASK.
            BigDecimal shift = stopLossOffset.multiply(pip);
            OrderMessageExt stopLoss = createCloseOrder(openingOrder, buy ? openingOrder.getPriceClient().subtract(shift)
                    : openingOrder.getPriceClient().add(shift), buy ? StopDirection.LESS_BID : StopDirection.GREATER_ASK);
            stopLoss.setStopLoss(true);
            orders.add(stopLoss);
        }
        BigDecimal takeProfitOffset = storage.restoreTakeProfitOffset(type);
        if (takeProfitOffset != null && takeProfitOffset.signum() > 0) {
            BigDecimal shift = takeProfitOffset.multiply(pip);
            // For example, a BUY at 1.1000 with a 30-pip offset gets a take profit stop at 1.1030
            // with GREATER_BID. A SELL gets 1.0970 with LESS_ASK.
            OrderMessageExt takeProfit = createCloseOrder(openingOrder, buy ? openingOrder.getPriceClient().add(shift)
                    : openingOrder.getPriceClient().subtract(shift), buy ? StopDirection.GREATER_BID : StopDirection.LESS_ASK);
            takeProfit.setTakeProfit(true);
            orders.add(takeProfit);
        }
    }

    /**
     * The close order shares the group, instrument and amount of the opening order and takes the
     * opposite side. It has no client price, only the stop price and direction.
     */
    private static OrderMessageExt createCloseOrder(OrderMessageExt openingOrder, BigDecimal stopPrice, StopDirection direction) {
        OrderMessageExt order = new OrderMessageExt();
        order.setOrderGroupId(openingOrder.getOrderGroupId());
        order.setInstrument(openingOrder.getInstrument());
        order.setDirection(OrderDirection.CLOSE);
        order.setSide(openingOrder.getSide() == OrderSide.BUY ? OrderSide.SELL : OrderSide.BUY);
        order.setAmount(openingOrder.getAmount());
        order.setPriceStop(stopPrice);
        order.setStopDirection(direction);
        return order;
    }

    /** The instruments of the open positions and pending orders of the account. */
    public static Set<Instrument> getInstrumentsUsedByOrdersAndPositions() {
        Set<Instrument> result = new HashSet<Instrument>();
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            Instrument instrument = Instrument.fromString(group.getInstrument());
            // Groups whose instrument string does not resolve, or that hold no orders, are
            // skipped; the set keeps each instrument once.
            if (instrument != null && !group.getOrders().isEmpty()) {
                result.add(instrument);
            }
        }
        return result;
    }
}
