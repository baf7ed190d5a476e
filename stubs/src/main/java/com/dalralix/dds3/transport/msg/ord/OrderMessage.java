// Stand-in for the transport message library (outside code): an order: side, direction, amount, prices and stop condition, state.
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;

public class OrderMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String orderGroupId;
    private String externalSysId;
    private String instrument;
    private OrderSide side;
    private OrderDirection direction;
    private OrderState state;
    private BigDecimal amount;
    private BigDecimal priceClient;
    private BigDecimal priceStop;
    private BigDecimal priceLimit;
    private BigDecimal priceTrailingLimit;
    private StopDirection stopDirection;
    private boolean placeOffer;
    private boolean stopLoss;
    private boolean takeProfit;
    private long goodTillTime;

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

    public OrderSide getSide() {
        return side;
    }

    public void setSide(OrderSide side) {
        this.side = side;
    }

    public OrderDirection getDirection() {
        return direction;
    }

    public void setDirection(OrderDirection direction) {
        this.direction = direction;
    }

    public OrderState getState() {
        return state;
    }

    public void setState(OrderState state) {
        this.state = state;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPriceClient() {
        return priceClient;
    }

    public void setPriceClient(BigDecimal priceClient) {
        this.priceClient = priceClient;
    }

    public BigDecimal getPriceStop() {
        return priceStop;
    }

    public void setPriceStop(BigDecimal priceStop) {
        this.priceStop = priceStop;
    }

    public BigDecimal getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(BigDecimal priceLimit) {
        this.priceLimit = priceLimit;
    }

    public BigDecimal getPriceTrailingLimit() {
        return priceTrailingLimit;
    }

    public void setPriceTrailingLimit(BigDecimal priceTrailingLimit) {
        this.priceTrailingLimit = priceTrailingLimit;
    }

    public StopDirection getStopDirection() {
        return stopDirection;
    }

    public void setStopDirection(StopDirection stopDirection) {
        this.stopDirection = stopDirection;
    }

    public boolean isPlaceOffer() {
        return placeOffer;
    }

    public void setPlaceOffer(boolean placeOffer) {
        this.placeOffer = placeOffer;
    }

    public boolean isStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(boolean stopLoss) {
        this.stopLoss = stopLoss;
    }

    public boolean isTakeProfit() {
        return takeProfit;
    }

    public void setTakeProfit(boolean takeProfit) {
        this.takeProfit = takeProfit;
    }

    /** When a pending order ends unfilled, in milliseconds; 0 keeps it until cancelled. */
    public long getGoodTillTime() {
        return goodTillTime;
    }

    public void setGoodTillTime(long goodTillTime) {
        this.goodTillTime = goodTillTime;
    }
}
