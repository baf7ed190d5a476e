/*
 * Table model of the open positions. setOrderGroups keeps only the order groups whose opening
 * order is filled, in their given order, and getValueAt derives every cell on demand from the
 * group and its opening order. Profit and loss are not stored; they are recomputed from the
 * current best quote in the MarketView each time a cell is read, so pricesChanged only has to fire
 * a repaint of all rows. Edits to the stop loss and take profit cells, and closing a position,
 * become new OrderGroupMessage requests published as OrderEntryAction events.
 */
package com.dalralix.dds2.greed.gui.component.positions;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.transport.common.model.type.Position;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The open positions of the account, one order group with a filled opening order per row, with
 * their live profit and loss against the market's close price (bid for long, ask for short).
 * Editing a stop loss or take profit cell sends the change of that leg to the server.
 */
public class PositionsTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Column indexes match the positions in COLUMN_KEYS one for one; a new column needs its key
     * added at the same place.
     */
    public static final int COLUMN_POSITION_ID = 0;
    public static final int COLUMN_INSTRUMENT = 1;
    public static final int COLUMN_SIDE = 2;
    public static final int COLUMN_AMOUNT = 3;
    public static final int COLUMN_OPEN_PRICE = 4;
    public static final int COLUMN_CURRENT_PRICE = 5;
    public static final int COLUMN_PL_PIPS = 6;
    public static final int COLUMN_PL = 7;
    public static final int COLUMN_STOP_LOSS = 8;
    public static final int COLUMN_TAKE_PROFIT = 9;
    public static final int COLUMN_CLOSE = 10;

    /**
     * Its length is the column count (11), and getColumnName localizes each key.
     */
    private static final String[] COLUMN_KEYS = {"column.position.id", "column.instrument", "column.side",
        "column.amount", "column.open.price", "column.current.price", "column.pl.pips", "column.pl",
        "column.stop.loss", "column.take.profit", "column.close"};

    private final List<OrderGroupMessage> groups = new ArrayList<OrderGroupMessage>();

    /** Takes the open positions among the groups; the rows follow the groups' order. */
    public void setOrderGroups(Collection<OrderGroupMessage> orderGroups) {
        groups.clear();
        for (OrderGroupMessage group : orderGroups) {
            OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
            // A group without an opening order, or with one not yet filled, is not a position and
            // is left out. getValueAt relies on this, because it reads the opening order without a
            // null check.
            if (opening != null && opening.getState() == OrderState.FILLED) {
                groups.add(group);
            }
        }
        fireTableDataChanged();
    }

    /** Tells the table that the prices, and with them the profit and loss, may have changed. */
    public void pricesChanged() {
        // The guard avoids firing the range 0 to -1 on an empty table.
        if (!groups.isEmpty()) {
            fireTableRowsUpdated(0, groups.size() - 1);
        }
    }

    public OrderGroupMessage getOrderGroup(int row) {
        return groups.get(row);
    }

    public Position getPosition(int row) {
        OrderGroupMessage group = groups.get(row);
        Position position = new Position();
        position.setPositionId(group.getOrderGroupId());
        position.setInstrument(group.getInstrument());
        // A buy opening makes a long position; anything else makes a short one.
        position.setPositionSide(ProtocolUtils.getOpeningOrder(group).getSide() == OrderSide.BUY ? PositionSide.LONG
                : PositionSide.SHORT);
        return position;
    }

    public List<Position> getPositions() {
        List<Position> positions = new ArrayList<Position>();
        for (int row = 0; row < groups.size(); row++) {
            positions.add(getPosition(row));
        }
        return positions;
    }

    @Override
    public int getRowCount() {
        return groups.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LocalizationManager.getText(COLUMN_KEYS[column]);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the two stop columns accept edits, and setValueAt checks this again before sending
        // anything.
        return column == COLUMN_STOP_LOSS || column == COLUMN_TAKE_PROFIT;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OrderGroupMessage group = groups.get(row);
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        switch (column) {
            case COLUMN_POSITION_ID:
                return group.getOrderGroupId();
            case COLUMN_INSTRUMENT:
                return group.getInstrument();
            case COLUMN_SIDE:
                return opening.getSide();
            case COLUMN_AMOUNT:
                return opening.getAmount();
            case COLUMN_OPEN_PRICE:
                return opening.getPriceClient();
            case COLUMN_CURRENT_PRICE:
                // The current price and both profit and loss columns are recomputed from the live
                // quote on every read, which is why a repaint is enough to refresh them.
                return getClosePrice(group.getInstrument(), opening.getSide());
            case COLUMN_PL_PIPS:
                return getProfitLossInPips(group);
            case COLUMN_PL:
                return getProfitLoss(group);
            case COLUMN_STOP_LOSS:
                // Returns the whole leg order, or null when there is none; the table's renderer
                // shows its stop price.
                return ProtocolUtils.getStopLossOrder(group);
            case COLUMN_TAKE_PROFIT:
                return ProtocolUtils.getTakeProfitOrder(group);
            case COLUMN_CLOSE:
                // False in a contest, matching PositionsTable ignoring close clicks there.
                return Boolean.valueOf(!GreedContext.isContest());
            default:
                return null;
        }
    }

    /** A price sets the leg, no price removes it; the change is sent to the server. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (!isCellEditable(row, column)) {
            return;
        }
        OrderGroupMessage group = groups.get(row);
        // Anything that is not a BigDecimal, including null, counts as removing the leg.
        BigDecimal price = value instanceof BigDecimal ? (BigDecimal) value : null;
        OrderMessageExt current = column == COLUMN_STOP_LOSS ? ProtocolUtils.getStopLossOrder(group)
                : ProtocolUtils.getTakeProfitOrder(group);
        // Nothing is sent when there is no leg to remove or when the price is unchanged. compareTo
        // treats 1.10 and 1.1000 as equal, which equals() would not.
        if (price == null && current == null
                || price != null && current != null && current.getPriceStop() != null && price.compareTo(current.getPriceStop()) == 0) {
            return;
        }
        GreedContext.publishEvent(new OrderEntryAction(this, createStopChange(group, column == COLUMN_STOP_LOSS, price), false));
    }

    /** The request that sets (or, with no price, cancels) the stop loss or take profit leg of the group. */
    static OrderGroupMessage createStopChange(OrderGroupMessage group, boolean stopLoss, BigDecimal price) {
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        boolean buy = opening.getSide() == OrderSide.BUY;
        OrderMessageExt leg = new OrderMessageExt();
        leg.setOrderGroupId(group.getOrderGroupId());
        leg.setInstrument(group.getInstrument());
        leg.setDirection(OrderDirection.CLOSE);
        // The leg closes the position, so it takes the side opposite the opening and the same
        // amount.
        leg.setSide(buy ? OrderSide.SELL : OrderSide.BUY);
        leg.setAmount(opening.getAmount());
        leg.setStopLoss(stopLoss);
        leg.setTakeProfit(!stopLoss);
        // Without a price, the leg is marked CANCELLED and carries no stop price or direction.
        if (price == null) {
            leg.setState(OrderState.CANCELLED);
        } else {
            leg.setPriceStop(price);
            // A long's stop loss uses LESS_BID and its take profit GREATER_BID; a short's uses
            // GREATER_ASK and LESS_ASK. This matches the bid a long closes at and the ask a short
            // closes at. For example, a buy at 1.1000 with a stop loss of 1.0950 gets LESS_BID.
            leg.setStopDirection(stopLoss ? (buy ? StopDirection.LESS_BID : StopDirection.GREATER_ASK)
                    : (buy ? StopDirection.GREATER_BID : StopDirection.LESS_ASK));
        }
        // The request is a new group with the same id, carrying only this one leg.
        OrderGroupMessage request = new OrderGroupMessage();
        request.setOrderGroupId(group.getOrderGroupId());
        request.setInstrument(group.getInstrument());
        request.setTimestamp(System.currentTimeMillis());
        request.getOrders().add(leg);
        return request;
    }

    /** The request that closes the whole position of the group at the market. */
    static OrderGroupMessage createClose(OrderGroupMessage group) {
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        OrderMessageExt close = new OrderMessageExt();
        close.setOrderGroupId(group.getOrderGroupId());
        close.setInstrument(group.getInstrument());
        close.setDirection(OrderDirection.CLOSE);
        // A market close: the opposite side and the full opening amount, with no price or stop
        // set.
        close.setSide(opening.getSide() == OrderSide.BUY ? OrderSide.SELL : OrderSide.BUY);
        close.setAmount(opening.getAmount());
        OrderGroupMessage request = new OrderGroupMessage();
        request.setOrderGroupId(group.getOrderGroupId());
        request.setInstrument(group.getInstrument());
        request.setTimestamp(System.currentTimeMillis());
        request.getOrders().add(close);
        return request;
    }

    /** The price the position would close at: the bid for a buy, the ask for a sell; null without a quote. */
    static BigDecimal getClosePrice(String instrument, OrderSide side) {
        // Without a market view in the context there is no price, so the current price and profit
        // and loss cells become null.
        MarketView marketView = (MarketView) GreedContext.get(GreedContext.MARKET_VIEW);
        if (marketView == null) {
            return null;
        }
        // A long closes by selling at the bid, and a short by buying at the ask.
        CurrencyOffer offer = marketView.getBestOffer(instrument, side == OrderSide.BUY ? OfferSide.BID : OfferSide.ASK);
        return offer == null ? null : offer.getPrice();
    }

    private static BigDecimal getPriceMove(OrderGroupMessage group) {
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
        BigDecimal close = getClosePrice(group.getInstrument(), opening.getSide());
        if (close == null || opening.getPriceClient() == null) {
            return null;
        }
        BigDecimal move = close.subtract(opening.getPriceClient());
        // Signed so that a gain is positive on both sides. For example, a sell at 1.1000 with an
        // ask of 1.0990 gives -0.0010, which is negated to +0.0010.
        return opening.getSide() == OrderSide.BUY ? move : move.negate();
    }

    /** The gain in pips: a buy at 1.1000 with a bid of 1.1012 gains 12 pips. */
    static BigDecimal getProfitLossInPips(OrderGroupMessage group) {
        BigDecimal move = getPriceMove(group);
        if (move == null) {
            return null;
        }
        Instrument instrument = Instrument.fromString(group.getInstrument());
        // One decimal, rounded half-even: a move of 0.00125 over a pip of 0.0001 gives 12.5 pips.
        // The pip value comes from parsing the group's instrument string.
        return move.divide(BigDecimal.valueOf(instrument.getPipValue()), 1, RoundingMode.HALF_EVEN);
    }

    /** The gain in the instrument's second currency: the price move times the amount. */
    static BigDecimal getProfitLoss(OrderGroupMessage group) {
        BigDecimal move = getPriceMove(group);
        BigDecimal amount = ProtocolUtils.getOpeningOrder(group).getAmount();
        if (move == null || amount == null) {
            return null;
        }
        // Rounded to two decimals: a move of 0.0012 on an amount of 100000 gives 120.00. The
        // result is null if either the move or the amount is missing.
        return move.multiply(amount).setScale(2, RoundingMode.HALF_EVEN);
    }
}
