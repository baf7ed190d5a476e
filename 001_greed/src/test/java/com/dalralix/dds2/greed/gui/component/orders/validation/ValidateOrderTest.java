/*
 * Checks the order validator against a fixed EUR/USD quote of bid 1.1000 and ask 1.1002. The
 * helpers build single orders, wrap them in a group and make one-unit quote levels. The test loads
 * the quote into a market view and registers that view in the shared context under MARKET_VIEW
 * before any validation runs. Each assertion counts the messages returned for a group: an empty
 * list means the group is accepted, and one message is expected per broken rule.
 */
package com.dalralix.dds2.greed.gui.component.orders.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ValidateOrderTest {

    /**
     * Builds one EUR/USD order. A null stopPrice leaves the stop price unset, as for a market
     * entry. An order flagged as stop loss or take profit is marked CLOSE, and any other order is
     * marked OPEN; for example, order(SELL, "1.1010", true, false) gives a closing sell that stops
     * at 1.1010.
     */
    private static OrderMessageExt order(OrderSide side, String stopPrice, boolean stopLoss, boolean takeProfit) {
        OrderMessageExt order = new OrderMessageExt();
        order.setInstrument("EUR/USD");
        order.setSide(side);
        order.setPriceStop(stopPrice == null ? null : new BigDecimal(stopPrice));
        order.setStopLoss(stopLoss);
        order.setTakeProfit(takeProfit);
        order.setDirection(stopLoss || takeProfit ? OrderDirection.CLOSE : OrderDirection.OPEN);
        return order;
    }

    /**
     * Adds the orders in argument order; the test always puts the entry first and its protective
     * orders after it.
     */
    private static OrderGroupMessage group(OrderMessageExt... orders) {
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument("EUR/USD");
        for (OrderMessageExt order : orders) {
            group.getOrders().add(order);
        }
        return group;
    }

    /**
     * A quote level at the given price with an amount of one.
     */
    private static CurrencyOffer offer(String price) {
        CurrencyOffer offer = new CurrencyOffer();
        offer.setPrice(new BigDecimal(price));
        offer.setAmount(BigDecimal.ONE);
        return offer;
    }

    @Test
    public void stopLossAndTakeProfitMustLieOnTheirSideOfTheEntryAndConditionsNotHoldAlready() {
        MarketView marketView = new MarketView();
        CurrencyMarket market = new CurrencyMarket();
        market.setInstrumentPrimary("EUR");
        market.setInstrumentSecondary("USD");
        market.setBids(Collections.singletonList(offer("1.1000")));
        market.setAsks(Collections.singletonList(offer("1.1002")));
        // The quote must be in place before validating, because every expected message count
        // depends on bid 1.1000 and ask 1.1002.
        marketView.onMarketState(market);
        GreedContext.put(GreedContext.MARKET_VIEW, marketView);
        ValidateOrder validator = ValidateOrder.getInstance();

        // a market buy opens at the ask 1.1002: a stop loss above it and a take profit below it are wrong
        List<String> messages = validator.validateMarketOrder(group(order(OrderSide.BUY, null, false, false),
            order(OrderSide.SELL, "1.1010", true, false), order(OrderSide.SELL, "1.0990", false, true))).getMessages();
        // The two messages are for the stop loss at 1.1010, which lies above the 1.1002 ask, and
        // the take profit at 1.0990, which lies below it. Swapping those two prices, as in the
        // next assertion, gives no message.
        assertEquals(2, messages.size());
        assertTrue(validator.validateMarketOrder(group(order(OrderSide.BUY, null, false, false),
            order(OrderSide.SELL, "1.0990", true, false), order(OrderSide.SELL, "1.1010", false, true))).getMessages().isEmpty());

        // a sell entry when the bid rises above 1.0995 holds already at bid 1.1000
        OrderMessageExt entry = order(OrderSide.SELL, "1.0995", false, false);
        // The stop direction decides which quote the stop price is compared with. Here the bid of
        // 1.1000 already exceeds 1.0995, which gives the single message.
        entry.setStopDirection(StopDirection.GREATER_BID);
        assertEquals(1, validator.validateOrder(group(entry)).getMessages().size());
        // Raising the stop to 1.1005 puts it above the bid, so the condition no longer holds. The
        // same entry object is reused in the next two groups.
        entry.setPriceStop(new BigDecimal("1.1005"));
        // a sell's stop loss lies above its entry 1.1005
        assertEquals(1, validator.validateOrder(group(entry, order(OrderSide.BUY, "1.1000", true, false))).getMessages().size());
        // A buy stop loss at 1.1050 lies above the 1.1005 entry, so this group passes; 1.1000 in
        // the line before lies below the entry and draws one message.
        assertTrue(validator.validateOrder(group(entry, order(OrderSide.BUY, "1.1050", true, false))).getMessages().isEmpty());
    }
}
