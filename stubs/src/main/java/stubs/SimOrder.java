// Stand-in for the platform's order object (IOrder) on the simulated trading server.
package stubs;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IOrderComponent;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class SimOrder implements IOrder {
    private final TradingServer server;
    private final String id;
    private final String label;
    private final Instrument instrument;
    private final OrderCommand command;
    private final String comment;
    private final long creationTime = System.currentTimeMillis();
    /** When a pending order is cancelled if still unfilled; 0: good till cancelled. */
    private final long goodTillTime;
    /** The id of the order that opened the position; the copier reads it by reflection. */
    private final String openingOrderId;
    private volatile State state = State.CREATED;
    private double amount;
    private double openPrice;
    private double closePrice;
    private double stopLoss;
    private double takeProfit;
    private long fillTime;
    private long closeTime;
    private IMessage lastMessage;
    /** The last message when the order's last request (a change or a close) was made. */
    private IMessage beforeRequest;
    /** The other order of a one-cancels-other pair, or null. */
    private volatile SimOrder ocoPartner;

    SimOrder(TradingServer server, String label, Instrument instrument, OrderCommand command, double amount,
            double price, double stopLoss, double takeProfit, long goodTillTime, String comment) {
        this.server = server;
        this.goodTillTime = goodTillTime;
        this.id = server.newId();
        this.openingOrderId = id;
        this.label = label == null ? "" : label;
        this.instrument = instrument;
        this.command = command;
        this.amount = amount;
        this.openPrice = price;
        this.stopLoss = stopLoss;
        this.takeProfit = takeProfit;
        this.comment = comment;
    }

    boolean isMarket() {
        return command == OrderCommand.BUY || command == OrderCommand.SELL;
    }

    synchronized void update(State newState, double fillPrice, long time) {
        state = newState;
        if (newState == State.FILLED) {
            openPrice = fillPrice;
            fillTime = System.currentTimeMillis();
        }
        if (time > 0) {
            closeTime = time;
        }
    }

    synchronized void closePart(double part, double price, boolean whole) {
        closePrice = price;
        if (whole) {
            state = State.CLOSED;
            closeTime = System.currentTimeMillis();
        } else {
            // the amount left as the platform's decimal amounts give it, with no binary noise
            amount = BigDecimal.valueOf(amount).subtract(BigDecimal.valueOf(part)).doubleValue();
        }
    }

    synchronized void told(IMessage message) {
        lastMessage = message;
        notifyAll();
    }

    public Instrument getInstrument() { return instrument; }
    public String getLabel() { return label; }
    public String getId() { return id; }
    public String getComment() { return comment; }
    public synchronized double getCommission() { return amount * server.commissionPerMillion; }
    public synchronized double getAmount() { return amount; }
    public synchronized double getOpenPrice() { return openPrice; }
    public synchronized double getClosePrice() { return closePrice; }
    public synchronized double getStopLossPrice() { return stopLoss; }
    public synchronized double getTakeProfitPrice() { return takeProfit; }
    public OrderCommand getOrderCommand() { return command; }
    public State getState() { return state; }
    public synchronized long getFillTime() { return fillTime; }
    public long getCreationTime() { return creationTime; }
    public long getGoodTillTime() { return goodTillTime; }
    public boolean isOCO() { return ocoPartner != null; }

    public IOrderComponent getGroupedEntryOrder() {
        SimOrder partner = ocoPartner;
        return partner == null ? null : partner.getEntryOrder();
    }

    public IOrderComponent getGroupedStopLossOrder() {
        SimOrder partner = ocoPartner;
        return partner == null ? null : partner.getStopLossOrder();
    }

    public IOrderComponent getGroupedTakeProfitOrder() {
        SimOrder partner = ocoPartner;
        return partner == null ? null : partner.getTakeProfitOrder();
    }

    /** Pairs two pending orders one-cancels-other: when one is filled the server cancels the other. */
    public void groupToOco(IOrder other) throws JFException {
        if (!(other instanceof SimOrder) || other == this) {
            throw new JFException("Order #" + id + " can only be grouped with another order of this server");
        }
        SimOrder partner = (SimOrder) other;
        if (state != State.OPENED || partner.getState() != State.OPENED) {
            throw new JFException("Only pending orders can be grouped: #" + id + " is " + state + ", #"
                    + partner.getId() + " is " + partner.getState());
        }
        ocoPartner = partner;
        partner.ocoPartner = this;
    }

    /** Takes the order out of its OCO pair, if any, and gives the partner it had. */
    SimOrder ungroup() {
        SimOrder partner = ocoPartner;
        ocoPartner = null;
        if (partner != null) {
            partner.ocoPartner = null;
        }
        return partner;
    }
    public synchronized long getCloseTime() { return closeTime; }
    public boolean isLong() { return command.isLong(); }

    public void setOpenPrice(double price) throws JFException {
        double from;
        synchronized (this) {
            if (state != State.OPENED) {
                throw new JFException("Only a pending order's entry price can change: order #" + id + " is " + state);
            }
            from = openPrice;
            openPrice = price;
            beforeRequest = lastMessage;
        }
        server.change(this, "ENTRY", from, price);
    }

    public void setStopLossPrice(double price) throws JFException {
        double from;
        synchronized (this) {
            from = stopLoss;
            stopLoss = price;
            beforeRequest = lastMessage;
        }
        server.change(this, "STOP LOSS", from, price);
    }

    public void setTakeProfitPrice(double price) throws JFException {
        double from;
        synchronized (this) {
            from = takeProfit;
            takeProfit = price;
            beforeRequest = lastMessage;
        }
        server.change(this, "TAKE PROFIT", from, price);
    }

    public void close() throws JFException {
        close(0);
    }

    public void close(double part) throws JFException {
        if (state == State.CLOSED || state == State.CANCELED) {
            throw new JFException("Order #" + id + " is already " + state);
        }
        synchronized (this) {
            beforeRequest = lastMessage;
        }
        server.close(this, part);
    }

    public IMessage waitForUpdate(long timeout, TimeUnit unit) throws JFException {
        return waitForUpdate(unit.toMillis(timeout));
    }

    /** The last message about this order since its last request, or null when none comes in time. */
    public synchronized IMessage waitForUpdate(long timeoutMillis) throws JFException {
        IMessage before = beforeRequest;
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            for (long left = timeoutMillis; lastMessage == before && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lastMessage == before ? null : lastMessage;
    }

    /** Waits until the order is in one of the states, or closed or cancelled; gives the last message about it. */
    public synchronized IMessage waitForUpdate(State... states) throws JFException {
        List<State> wanted = Arrays.asList(states);
        try {
            while (!wanted.contains(state) && state != State.CLOSED && state != State.CANCELED) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lastMessage;
    }

    @Override
    public String toString() {
        return "Order #" + id + " " + label + " " + command + " " + amount + " " + instrument + " " + state;
    }
}
