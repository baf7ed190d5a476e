package com.dalralix.dds2.greed.gui.component.orders.validation;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks an order group before it is sent and collects warnings for the confirmation dialog: a
 * stop loss or take profit on the wrong side of the entry price, and a conditional entry whose
 * condition already holds at the current market, so that it would be executed at once.
 */
public class ValidateOrder {

    private static final ValidateOrder INSTANCE = new ValidateOrder();

    public static ValidateOrder getInstance() {
        return INSTANCE;
    }

    /**
     * Conditional or market order: the entry price is the stop price of the opening order, else its
     * client price.
     */
    public OrderValidationBean validateOrder(OrderGroupMessage orderGroup) {
        OrderValidationBean bean = new OrderValidationBean();
        OrderMessage opening = ProtocolUtils.getOpeningOrder(orderGroup);
        if (opening == null) {
            return bean;
        }
        BigDecimal entryPrice = opening.getPriceStop() != null ? opening.getPriceStop() : opening.getPriceClient();
        if (opening.getPriceStop() != null && opening.getStopDirection() != null) {
            validateCondition(opening, bean);
        }
        validateStopLossAndTakeProfit(orderGroup, opening, entryPrice, bean);
        return bean;
    }

    /**
     * Market order: the entry price is the current best price of the side the order opens at,
     * or the client price while no market state has come.
     */
    public OrderValidationBean validateMarketOrder(OrderGroupMessage orderGroup) {
        OrderValidationBean bean = new OrderValidationBean();
        OrderMessage opening = ProtocolUtils.getOpeningOrder(orderGroup);
        if (opening == null) {
            return bean;
        }
        BigDecimal marketPrice = getMarketPrice(opening.getInstrument(),
            opening.getSide() == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID);
        validateStopLossAndTakeProfit(orderGroup, opening, marketPrice != null ? marketPrice : opening.getPriceClient(), bean);
        return bean;
    }

    private void validateCondition(OrderMessage opening, OrderValidationBean bean) {
        StopDirection direction = opening.getStopDirection();
        boolean bid = direction == StopDirection.GREATER_BID || direction == StopDirection.LESS_BID;
        BigDecimal current = getMarketPrice(opening.getInstrument(), bid ? OfferSide.BID : OfferSide.ASK);
        if (current == null) {
            return;
        }
        int cmp = current.compareTo(opening.getPriceStop());
        boolean greater = direction == StopDirection.GREATER_BID || direction == StopDirection.GREATER_ASK;
        if (greater ? cmp >= 0 : cmp <= 0) {
            bean.addMessage(LocalizationManager.getTextWithArguments("validation.order.immediate.execution",
                opening.getPriceStop().toPlainString(), current.toPlainString()));
        }
    }

    private void validateStopLossAndTakeProfit(OrderGroupMessage orderGroup, OrderMessage opening, BigDecimal entryPrice,
                                               OrderValidationBean bean) {
        if (entryPrice == null) {
            return;
        }
        // A buy closes with a loss below its entry and with a profit above it; a sell the other way.
        int lossSign = opening.getSide() == OrderSide.BUY ? -1 : 1;
        OrderMessage stopLoss = ProtocolUtils.getStopLossOrder(orderGroup);
        if (stopLoss != null && stopLoss.getPriceStop() != null && stopLoss.getPriceStop().compareTo(entryPrice) != lossSign) {
            bean.addMessage(LocalizationManager.getTextWithArguments("validation.stop.loss.wrong.side",
                stopLoss.getPriceStop().toPlainString(), entryPrice.toPlainString()));
        }
        OrderMessage takeProfit = ProtocolUtils.getTakeProfitOrder(orderGroup);
        if (takeProfit != null && takeProfit.getPriceStop() != null && takeProfit.getPriceStop().compareTo(entryPrice) != -lossSign) {
            bean.addMessage(LocalizationManager.getTextWithArguments("validation.take.profit.wrong.side",
                takeProfit.getPriceStop().toPlainString(), entryPrice.toPlainString()));
        }
    }

    private static BigDecimal getMarketPrice(String instrument, OfferSide side) {
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        CurrencyMarketWrapper market = marketView == null ? null : marketView.getLastMarketState(instrument);
        CurrencyOffer offer = market == null ? null : market.getBestOffer(side);
        return offer == null ? null : offer.getPrice();
    }

    /**
     * The warnings found for one order group, in the order they were found; empty when the order
     * may be sent without asking.
     */
    public static class OrderValidationBean {
        private final List<String> messages = new ArrayList<>();

        void addMessage(String message) {
            messages.add(message);
        }

        public List<String> getMessages() {
            return Collections.unmodifiableList(messages);
        }
    }
}
