// Stand-in for the platform's strategy context: the engine, history, console and account of one running strategy.
package stubs;

import com.dalralix.api.IAccount;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Every call of the strategy (onStart, onTick, onBar, onMessage, onAccount, onStop, tasks) runs in its own thread. */
final class SimContext implements IContext, IEngine, IHistory, IConsole, IAccount {
    /**
     * Runs one strategy for the trading server. start adds it to the server's strategies and
     * queues onStart, then onAccount; stop removes it, queues onStop and shuts the executor, after
     * which run drops any later call. The server pushes quotes through tick, which acts only for
     * subscribed instruments: it keeps an ask bar and a bid bar per period that has a unit, and
     * queues onBar for each bar the tick leaves behind before it queues onTick. Callbacks and
     * tasks share one single-thread executor, so they run in order, and a JFException or
     * RuntimeException from a callback is printed, not passed on. Subscribing only ever adds
     * instruments, and the lock flag is not read.
     */
    private final TradingServer server = TradingServer.get();
    private final IStrategy strategy;
    private final String userName;
    private final ExecutorService thread;
    private final Set<Instrument> subscribed = Collections.synchronizedSet(new LinkedHashSet<>());
    /** The ask and bid bars under way of each subscribed instrument and period, kept in the server's thread. */
    private final Map<Instrument, Map<Period, SimHistory.Bar[]>> bars = new HashMap<>();

    SimContext(IStrategy strategy, String userName, long processId) {
        this.strategy = strategy;
        this.userName = userName;
        this.thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "strategy-" + processId));
    }

    void start() {
        server.strategies.add(this);
        run(() -> {
            strategy.onStart(this);
            strategy.onAccount(this);
        });
    }

    void stop() {
        server.strategies.remove(this);
        run(strategy::onStop);
        thread.shutdown();
    }

    private interface Call {
        void call() throws JFException;
    }

    private void run(Call call) {
        if (!thread.isShutdown()) {
            thread.execute(() -> {
                try {
                    call.call();
                } catch (JFException | RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /** The bars of every period (one second to one month) that the tick closes go first, then the tick. */
    void tick(Instrument instrument, TradingServer.Tick tick) {
        if (subscribed.contains(instrument)) {
            SimHistory.Quote quote = new SimHistory.Quote(tick.getTime(), tick.getAsk(), tick.getBid(), 1, 1);
            Map<Period, SimHistory.Bar[]> current = bars.computeIfAbsent(instrument, i -> new HashMap<>());
            for (Period period : Period.values()) {
                if (period.getUnit() == null) {
                    continue;
                }
                long start = SimHistory.barStart(period, tick.getTime());
                SimHistory.Bar[] bar = current.get(period);
                if (bar == null || bar[0].time != start) {
                    if (bar != null) {
                        SimHistory.Bar[] closed = bar;
                        run(() -> strategy.onBar(instrument, period, closed[0], closed[1]));
                    }
                    bar = new SimHistory.Bar[] {new SimHistory.Bar(start), new SimHistory.Bar(start)};
                    current.put(period, bar);
                }
                bar[0].add(quote, OfferSide.ASK);
                bar[1].add(quote, OfferSide.BID);
            }
            run(() -> strategy.onTick(instrument, tick));
        }
    }

    void message(IMessage message) {
        run(() -> strategy.onMessage(message));
    }

    public IEngine getEngine() { return this; }
    public IHistory getHistory() { return this; }
    public IConsole getConsole() { return this; }
    public IAccount getAccount() { return this; }

    public Set<Instrument> getSubscribedInstruments() {
        synchronized (subscribed) {
            return new LinkedHashSet<>(subscribed);
        }
    }

    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        subscribed.addAll(instruments);
    }

    public <T> Future<T> executeTask(Callable<T> task) {
        return thread.submit(task);
    }

    public List<IOrder> getOrders() {
        return new ArrayList<>(server.activeOrders());
    }

    public IOrder getOrder(String label) {
        for (SimOrder order : server.activeOrders()) {
            if (order.getLabel().equals(label)) {
                return order;
            }
        }
        return null;
    }

    public IOrder getOrderById(String orderId) {
        for (SimOrder order : server.activeOrders()) {
            if (order.getId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    public Type getType() {
        return Type.DEMO;
    }

    public IOrder submitOrder(String label, Instrument instrument, OrderCommand orderCommand, double amount,
            double price, double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime,
            String comment) throws JFException {
        if (label != null && !label.isEmpty() && getOrder(label) != null) {
            throw new JFException("Label is not unique: " + label);
        }
        if (amount <= 0) {
            throw new JFException("Amount must be positive: " + amount);
        }
        boolean market = orderCommand == OrderCommand.BUY || orderCommand == OrderCommand.SELL;
        if (!market && price <= 0) {
            throw new JFException("A pending order needs a price");
        }
        SimOrder order = new SimOrder(server, label, instrument, orderCommand, amount, market ? 0 : price,
                stopLossPrice, takeProfitPrice, goodTillTime, comment);
        server.submit(order);
        return order;
    }

    public ITick getLastTick(Instrument instrument) {
        return server.lastTick(instrument);
    }

    public List<ITimedData> getFeedData(IFeedDescriptor feedDescriptor, long from, long to) throws JFException {
        return SimHistory.get().getFeedData(feedDescriptor, from, to);
    }

    public List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) {
        return new ArrayList<>(server.closedOrders(instrument, from, to));
    }

    public void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) {
        List<SimOrder> found = server.closedOrders(instrument, from, to);
        for (SimOrder order : found) {
            if (progressListener.stopJob()) {
                progressListener.loadingFinished(false, from, to, order.getCloseTime());
                return;
            }
            ordersListener.newOrder(instrument, order);
        }
        progressListener.dataLoaded(from, to, to, found.size() + " orders");
        progressListener.loadingFinished(true, from, to, to);
    }

    public PrintStream getOut() { return System.out; }
    public PrintStream getInfo() { return System.out; }

    public ICurrency getAccountCurrency() {
        return JFCurrency.getInstance("USD");
    }

    public String getUserName() {
        return userName;
    }
}
