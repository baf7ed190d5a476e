// Stand-in for the platform's trading server: one simulated server in this JVM with seeded random-walk prices.
package stubs;

import com.dalralix.api.IBar;
import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Prices move by a seeded random walk (-Dtrading.seed, default 1) every -Dtrading.tickMillis (default 250) for the
 * instruments that a running strategy subscribes, each from the history's quote (SimHistory) at its first tick; the
 * quotes sent are kept as its history since then. Market orders fill at the current ask (buy) or bid (sell), limit
 * and stop orders wait until the price crosses, stop loss and take profit close positions, and closed orders go to
 * the history. Every change is told to the strategies as a message, and to the transport sessions (SimTransport) as
 * the changed order group and a notice, in this server's own thread; the sessions' subscribed instruments tick too.
 */
public final class TradingServer {
    private static final TradingServer INSTANCE = new TradingServer();
    private static final Map<Instrument, Double> START = new EnumMap<>(Instrument.class);

    static {
        double[] prices = {1.1, 1.27, 150, 0.88, 0.66, 1.36, 0.61, 0.86, 163, 0.96, 190, 2000, 80};
        for (Instrument instrument : Instrument.values()) {
            START.put(instrument, prices[instrument.ordinal() % prices.length]);
        }
    }

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "trading-server");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random(Long.getLong("trading.seed", 1L));
    private final Map<Instrument, Tick> lastTicks = new EnumMap<>(Instrument.class);
    private final Map<Instrument, List<Tick>> sentTicks = new EnumMap<>(Instrument.class);
    private final List<SimOrder> orders = new ArrayList<>();
    private final List<SimOrder> history = new ArrayList<>();
    final List<SimContext> strategies = new CopyOnWriteArrayList<>();
    /** The sessions of the transport clients (the platform's front). */
    final List<SimTransport> sessions = new CopyOnWriteArrayList<>();
    private long nextId = 1000000001L;
    /** The account's balance in dollars: its deposit and the profit or loss of what was closed. */
    private double balance = 100000;
    /** The account's commission rate: dollars for each million of an order's amount. */
    final double commissionPerMillion = 35;

    private TradingServer() {
        long period = Long.getLong("trading.tickMillis", 250L);
        thread.scheduleAtFixedRate(this::step, period, period, TimeUnit.MILLISECONDS);
    }

    public static TradingServer get() {
        return INSTANCE;
    }

    /** Runs work in the server's thread. */
    void execute(Runnable work) {
        thread.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /** Runs work in the server's thread after the delay. */
    void executeLater(Runnable work, long millis) {
        thread.schedule(() -> execute(work), millis, TimeUnit.MILLISECONDS);
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The price the instrument's quotes start from, also those of the past (SimHistory). */
    static double startPrice(Instrument instrument) {
        return START.get(instrument);
    }

    /** The current quote; an instrument that has not ticked yet is quoted as its history is now. */
    public synchronized Tick lastTick(Instrument instrument) {
        Tick last = lastTicks.get(instrument);
        if (last != null) {
            return last;
        }
        // a weekend has no quotes: three days back hold the last one
        long now = System.currentTimeMillis();
        List<SimHistory.Quote> past = SimHistory.quotes(instrument, now - 3 * SimHistory.DAY, now);
        SimHistory.Quote quote = past.get(past.size() - 1);
        return new Tick(quote.getBid(), quote.getAsk(), now);
    }

    /** Up to when the instrument's history is SimHistory's own walk: before its first sent quote, or now. */
    synchronized long walkEnd(Instrument instrument) {
        List<Tick> sent = sentTicks.get(instrument);
        return sent == null ? System.currentTimeMillis() : sent.get(0).getTime() - 1;
    }

    /** The quotes of the instrument that this server sent from from to to, both included. */
    synchronized List<SimHistory.Quote> sentQuotes(Instrument instrument, long from, long to) {
        List<SimHistory.Quote> found = new ArrayList<>();
        for (Tick tick : sentTicks.getOrDefault(instrument, List.of())) {
            if (tick.getTime() >= from && tick.getTime() <= to) {
                found.add(new SimHistory.Quote(tick.getTime(), tick.getAsk(), tick.getBid(), 1, 1));
            }
        }
        return found;
    }

    private static Tick quote(Instrument instrument, double bid, long time) {
        double scale = Math.pow(10, instrument.getPipScale() + 1);
        bid = Math.round(bid * scale) / scale;
        return new Tick(bid, Math.round((bid + instrument.getPipValue()) * scale) / scale, time);
    }

    private void step() {
        try {
            long now = System.currentTimeMillis();
            for (Instrument instrument : subscribed()) {
                Tick tick;
                synchronized (this) {
                    double bid = lastTick(instrument).getBid() + instrument.getPipValue() * (random.nextInt(5) - 2) / 2;
                    tick = quote(instrument, bid, now);
                    lastTicks.put(instrument, tick);
                    sentTicks.computeIfAbsent(instrument, i -> new ArrayList<>()).add(tick);
                }
                match(instrument, tick);
                for (SimContext strategy : strategies) {
                    strategy.tick(instrument, tick);
                }
                for (SimTransport session : sessions) {
                    session.tick(instrument, tick);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private List<Instrument> subscribed() {
        List<Instrument> all = new ArrayList<>();
        for (SimContext strategy : strategies) {
            for (Instrument instrument : strategy.getSubscribedInstruments()) {
                if (!all.contains(instrument)) {
                    all.add(instrument);
                }
            }
        }
        for (SimTransport session : sessions) {
            for (Instrument instrument : session.getQuotedInstruments()) {
                if (!all.contains(instrument)) {
                    all.add(instrument);
                }
            }
        }
        return all;
    }

    /** Fills the pending orders whose price is crossed and closes the positions whose stop loss or take profit is hit. */
    private void match(Instrument instrument, Tick tick) {
        for (SimOrder order : activeOrders()) {
            if (order.getInstrument() != instrument) {
                continue;
            }
            double price = order.getOpenPrice();
            OrderCommand cmd = order.getOrderCommand();
            if (order.getState() == IOrder.State.OPENED && order.getGoodTillTime() > 0
                    && tick.getTime() >= order.getGoodTillTime()) {
                close(order, 0);
            } else if (order.getState() == IOrder.State.OPENED) {
                String name = cmd.name();
                boolean crossed = name.contains("LIMIT") || name.startsWith("PLACE")
                        ? (cmd.isLong() ? tick.getAsk() <= price : tick.getBid() >= price)
                        : (cmd.isLong() ? tick.getAsk() >= price : tick.getBid() <= price);
                if (crossed) {
                    fill(order, cmd.isLong() ? tick.getAsk() : tick.getBid());
                }
            } else if (order.getState() == IOrder.State.FILLED) {
                double exit = order.isLong() ? tick.getBid() : tick.getAsk();
                double sl = order.getStopLossPrice();
                double tp = order.getTakeProfitPrice();
                if (sl > 0 && (order.isLong() ? exit <= sl : exit >= sl)) {
                    closeAt(order, order.getAmount(), exit, " STOP LOSS");
                } else if (tp > 0 && (order.isLong() ? exit >= tp : exit <= tp)) {
                    closeAt(order, order.getAmount(), exit, " TAKE PROFIT");
                }
            }
        }
    }

    synchronized List<SimOrder> activeOrders() {
        return new ArrayList<>(orders);
    }

    /** The orders history: the positions closed in the time (the cancelled pending orders are not in it). */
    synchronized List<SimOrder> closedOrders(Instrument instrument, long from, long to) {
        List<SimOrder> found = new ArrayList<>();
        for (SimOrder order : history) {
            if (order.getInstrument() == instrument && order.getState() == IOrder.State.CLOSED
                    && order.getCloseTime() >= from && order.getCloseTime() <= to) {
                found.add(order);
            }
        }
        return found;
    }

    /** Accepts a new order, then fills it at once when it is a market order. */
    void submit(SimOrder order) {
        synchronized (this) {
            orders.add(order);
        }
        execute(() -> {
            order.update(IOrder.State.OPENED, 0, 0);
            tell(order, IMessage.Type.ORDER_SUBMIT_OK, "Order ACCEPTED #" + order.getId() + describe(order, order.isLong(),
                    order.getAmount()) + " @ " + (order.isMarket() ? "MKT" : String.valueOf(order.getOpenPrice())));
            if (order.isMarket()) {
                Tick tick = lastTick(order.getInstrument());
                fill(order, order.isLong() ? tick.getAsk() : tick.getBid());
            }
        });
    }

    private void fill(SimOrder order, double price) {
        order.update(IOrder.State.FILLED, price, 0);
        SimOrder partner = order.ungroup();
        if (partner != null) {
            close(partner, 0);
        }
        tell(order, IMessage.Type.ORDER_FILL_OK, "Order FILLED at " + price + " (#" + order.getId()
                + describe(order, order.isLong(), order.getAmount()) + ") Position #" + order.getId());
    }

    /** Closes a filled position in full or in part at the market, or cancels a pending order. */
    void close(SimOrder order, double amount) {
        execute(() -> {
            if (order.getState() == IOrder.State.OPENED || order.getState() == IOrder.State.CREATED) {
                order.update(IOrder.State.CANCELED, 0, System.currentTimeMillis());
                order.ungroup();
                toHistory(order);
                tell(order, IMessage.Type.ORDER_CLOSE_OK, "Order CANCELLED: #" + order.getId()
                        + describe(order, order.isLong(), order.getAmount()));
            } else if (order.getState() == IOrder.State.FILLED) {
                double part = amount <= 0 || amount > order.getAmount() ? order.getAmount() : amount;
                // the acceptance is announced, but the order's own answer (waitForUpdate) is its close
                announce(order, new Message(IMessage.Type.ORDER_CHANGED_OK, "Order ACCEPTED #" + order.getId()
                        + describe(order, !order.isLong(), part) + " @ MKT", order));
                Tick tick = lastTick(order.getInstrument());
                closeAt(order, part, order.isLong() ? tick.getBid() : tick.getAsk(), "");
            }
        });
    }

    private void closeAt(SimOrder order, double amount, double price, String reason) {
        boolean whole = amount >= order.getAmount() - 1e-9;
        double quoted = (price - order.getOpenPrice()) * (order.isLong() ? amount : -amount) * 1000000;
        synchronized (this) {
            balance += inDollars(order.getInstrument(), quoted, price);
        }
        order.closePart(amount, price, whole);
        if (whole) {
            toHistory(order);
        }
        tell(order, IMessage.Type.ORDER_CLOSE_OK, "Order FILLED at " + price + " (#" + order.getId()
                + describe(order, !order.isLong(), amount) + reason + ") Position #" + order.getId());
    }

    /** Moves the entry price of a pending order, or the stop loss or take profit. */
    void change(SimOrder order, String what, double from, double to) {
        execute(() -> tell(order, IMessage.Type.ORDER_CHANGED_OK, "Order #" + order.getId() + " " + what
                + " price changed from " + from + " to " + to));
    }

    synchronized double balance() {
        return balance;
    }

    /** An amount in the instrument's second currency in dollars, at the price or at the dollar rate of that currency. */
    private double inDollars(Instrument instrument, double amount, double price) {
        String second = instrument.getSecondaryJFCurrency().getCurrencyCode();
        if ("USD".equals(second)) {
            return amount;
        }
        if ("USD".equals(instrument.getPrimaryJFCurrency().getCurrencyCode())) {
            return amount / price;
        }
        Instrument toDollars = Instrument.fromString(second + "/USD");
        if (toDollars != null) {
            return amount * lastTick(toDollars).getBid();
        }
        toDollars = Instrument.fromString("USD/" + second);
        return toDollars == null ? amount : amount / lastTick(toDollars).getBid();
    }

    private synchronized void toHistory(SimOrder order) {
        orders.remove(order);
        history.add(order);
    }

    private static String describe(SimOrder order, boolean buy, double amount) {
        return " " + (buy ? "BUY" : "SELL") + " " + amount + " " + order.getInstrument();
    }

    private void tell(SimOrder order, IMessage.Type type, String content) {
        Message message = new Message(type, content, order);
        order.told(message);
        announce(order, message);
    }

    /** Tells the strategies and the sessions of a message about the order. */
    private void announce(SimOrder order, Message message) {
        for (SimContext strategy : strategies) {
            strategy.message(message);
        }
        for (SimTransport session : sessions) {
            session.orderChanged(order, message);
        }
    }

    /** A quote. */
    public static final class Tick implements ITick, IBar {
        private final double bid;
        private final double ask;
        private final long time;

        Tick(double bid, double ask, long time) {
            this.bid = bid;
            this.ask = ask;
            this.time = time;
        }

        public double getBid() { return bid; }
        public double getAsk() { return ask; }
        public long getTime() { return time; }
        public double getOpen() { return bid; }
        public double getClose() { return bid; }
        public double getHigh() { return bid; }
        public double getLow() { return bid; }
        public double getVolume() { return 1; }
    }

    /** An order event. */
    static final class Message implements IMessage {
        private final Type type;
        private final String content;
        private final IOrder order;
        private final long time = System.currentTimeMillis();

        Message(Type type, String content, IOrder order) {
            this.type = type;
            this.content = content;
            this.order = order;
        }

        public Type getType() { return type; }
        public String getContent() { return content; }
        public long getCreationTime() { return time; }
        public IOrder getOrder() { return order; }

        @Override
        public String toString() {
            return "Message " + type + " " + content;
        }
    }
}
