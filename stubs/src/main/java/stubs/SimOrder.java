// Stand-in for the platform's order object (IOrder) on the simulated trading server.
package stubs;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;

import java.util.concurrent.TimeUnit;

final class SimOrder implements IOrder {
    private final TradingServer server;
    private final String id;
    private final String label;
    private final Instrument instrument;
    private final OrderCommand command;
    private final String comment;
    private final long creationTime = System.currentTimeMillis();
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

    SimOrder(TradingServer server, String label, Instrument instrument, OrderCommand command, double amount,
            double price, double stopLoss, double takeProfit, String comment) {
        this.server = server;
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
            amount -= part;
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
    public double getCommission() { return 0; }
    public synchronized double getAmount() { return amount; }
    public synchronized double getOpenPrice() { return openPrice; }
    public synchronized double getClosePrice() { return closePrice; }
    public synchronized double getStopLossPrice() { return stopLoss; }
    public synchronized double getTakeProfitPrice() { return takeProfit; }
    public OrderCommand getOrderCommand() { return command; }
    public State getState() { return state; }
    public synchronized long getFillTime() { return fillTime; }
    public long getCreationTime() { return creationTime; }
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
        }
        server.change(this, "ENTRY", from, price);
    }

    public void setStopLossPrice(double price) throws JFException {
        double from;
        synchronized (this) {
            from = stopLoss;
            stopLoss = price;
        }
        server.change(this, "STOP LOSS", from, price);
    }

    public void setTakeProfitPrice(double price) throws JFException {
        double from;
        synchronized (this) {
            from = takeProfit;
            takeProfit = price;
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
        server.close(this, part);
    }

    public IMessage waitForUpdate(long timeout, TimeUnit unit) throws JFException {
        return waitForUpdate(unit.toMillis(timeout));
    }

    /** The next message about this order, or null when none comes in time. */
    public synchronized IMessage waitForUpdate(long timeoutMillis) throws JFException {
        IMessage before = lastMessage;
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

    @Override
    public String toString() {
        return "Order #" + id + " " + label + " " + command + " " + amount + " " + instrument + " " + state;
    }
}
