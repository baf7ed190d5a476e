/*
 * Backtests a strategy on the calling thread, acting itself as the context, engine, history,
 * console, account and report the strategy sees. run replays the ticks in order. Each tick first
 * feeds the bar builders, which call onBar for bars just finished, and then becomes the current
 * tick. Every order then reacts to it, a margin call check runs, and finally onTick is called.
 * Orders are inner TesterOrder objects sharing the tester's current tick, balance, order list and
 * id counter, and every money figure is converted into the account currency through US dollar
 * rates. Order events go to both the event log and strategy.onMessage, and console output lands in
 * the same log. After the last tick, or after stop(), onStop runs and the remaining positions are
 * closed and pending orders cancelled.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IOrderComponent;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.charts.data.datacache.FeedDataProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs a strategy over the past ticks of one instrument, on the calling thread, and keeps an
 * account that its orders change; ask and bid bars of the usual periods, from one minute to a
 * day, are made from the ticks and given to the strategy as each one completes. Amounts are in
 * millions; market orders fill at the ask (buy) or bid (sell), pending orders when the price
 * crosses, stop loss and take profit close them. The account is kept in its currency at a
 * leverage: an order whose margin (its value over the leverage) the equity cannot hold besides
 * the margin used is rejected, and the positions are closed when their value over the equity
 * reaches the margin call level, a percentage of the leverage.
 */
public class HistoricalTester implements IContext, IEngine, IHistory, IConsole, IAccount, ITesterReport {

    /**
     * Order amounts are in millions of units of the primary currency; 0.1 becomes 100,000 units.
     */
    private static final double MILLION = 1_000_000;
    /** The periods whose completed bars the strategy gets. */
    private static final Period[] BAR_PERIODS = {Period.ONE_MIN, Period.FIVE_MINS, Period.TEN_MINS, Period.FIFTEEN_MINS,
        Period.THIRTY_MINS, Period.ONE_HOUR, Period.FOUR_HOURS, Period.DAILY};

    private final IStrategy strategy;
    private final String strategyName;
    private final Instrument instrument;
    /**
     * Must be oldest first: from is taken from element 0, and the bar builders and the binary
     * search in bid rely on rising times.
     */
    private final List<? extends ITick> history;
    private final long from;
    private final double initialDeposit;
    private final List<TesterOrder> orders = new ArrayList<>();
    /**
     * getEventLog returns a copy, so callers never hold the live list.
     */
    private final List<String> eventLog = Collections.synchronizedList(new ArrayList<>());
    private final Set<Instrument> subscribed = new LinkedHashSet<>();
    private final PrintStream out;
    private final ICurrency accountCurrency;
    /**
     * The leverage N of 1:N; margin is the position value divided by it.
     */
    private final int leverage;
    /**
     * A percentage: positions are closed once used margin reaches this share of equity.
     */
    private final int marginCall;
    /** The server's ticks of the other instruments that amounts are converted through, read once. */
    private final Map<Instrument, List<ITimedData>> conversionTicks = new HashMap<>();
    /**
     * Replaced on every step of run; TesterOrder reads it for prices and timestamps, so it must be
     * set before any order is built.
     */
    private Tick tick;
    private long to;
    /**
     * Changes only in closePart, when a position is wholly or partly closed; open profit lives in
     * equity().
     */
    private double balance;
    /**
     * Shared counter behind TesterOrder ids, starting at 1.
     */
    private int nextOrderId = 1;
    /**
     * Volatile, so a stop() from another thread is seen at the next check in run's loop.
     */
    private volatile boolean stopped;

    /** The history holds the ticks of the instrument, oldest first; there must be one at least. */
    public HistoricalTester(IStrategy strategy, String strategyName, Instrument instrument, List<? extends ITick> history,
            double initialDeposit, ICurrency accountCurrency, int leverage, int marginCall) {
        this.strategy = strategy;
        this.strategyName = strategyName;
        this.instrument = instrument;
        this.history = history;
        // An empty history throws here, from get(0).
        this.from = history.get(0).getTime();
        this.to = from;
        this.initialDeposit = initialDeposit;
        this.balance = initialDeposit;
        this.accountCurrency = accountCurrency;
        this.leverage = leverage;
        this.marginCall = marginCall;
        subscribed.add(instrument);
        // With autoflush on, each println flushes the buffer. The flush adds its trimmed text to
        // the event log and then clears the buffer, so the log gets one entry per flush and skips
        // blank output.
        out = new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString().trim();
                if (!text.isEmpty()) {
                    eventLog.add(text);
                }
                reset();
            }
        }, true);
    }

    /** Runs the whole test; the report is this tester. */
    public ITesterReport run() throws JFException {
        ITick first = history.get(0);
        // Set before onStart because orders submitted there read the tick for their fill price and
        // creation time.
        tick = new Tick(first.getBid(), first.getAsk(), first.getTime());
        strategy.onStart(this);
        strategy.onAccount(this);
        List<BarBuilder> builders = new ArrayList<>();
        for (Period period : BAR_PERIODS) {
            // Every builder starts on the first tick, which the loop then feeds again; open
            // already set all four prices to it, so that second add leaves the bar unchanged.
            builders.add(new BarBuilder(period, first));
        }
        for (ITick quote : history) {
            // Checked only between ticks, so the tick under way always completes.
            if (stopped) {
                break;
            }
            // Bars are fed before the current tick is replaced, so inside onBar getLastTick still
            // returns the previous tick.
            for (BarBuilder builder : builders) {
                builder.next(quote);
            }
            tick = new Tick(quote.getBid(), quote.getAsk(), quote.getTime());
            to = tick.getTime();
            // Iterates over a copy because fills and closes send messages to the strategy, which
            // may submit new orders into the list.
            for (TesterOrder order : new ArrayList<>(orders)) {
                order.onTick();
            }
            double used = usedMargin();
            // used > 0 skips the check with no open position. Example: leverage 100, marginCall
            // 50, equity 2,000 and one EUR/USD 0.1 position at 1.10 using 1,100 margin gives
            // 110,000 ≥ 100,000, so every position is closed.
            if (used > 0 && used * 100 >= equity() * marginCall) {
                for (TesterOrder order : new ArrayList<>(orders)) {
                    if (order.state == IOrder.State.FILLED) {
                        // Long positions close at the bid and short ones at the ask, the side they
                        // would trade out on.
                        order.closeAt(order.isLong() ? tick.bid : tick.ask, "Order " + order.label + " closed by margin call");
                    }
                }
            }
            // Called last, so the strategy sees orders and margin already updated for this tick.
            strategy.onTick(instrument, tick);
        }
        // onStop runs before the final closing, so the strategy can still close or change its own
        // orders there.
        strategy.onStop();
        for (TesterOrder order : new ArrayList<>(orders)) {
            if (order.state == IOrder.State.FILLED) {
                // Final closing uses the last tick's prices; its profit reaches balance and so the
                // finish deposit.
                order.closeAt(order.isLong() ? tick.bid : tick.ask, "closed at the end of the test");
            } else if (order.state == IOrder.State.OPENED || order.state == IOrder.State.CREATED) {
                order.cancel("cancelled at the end of the test");
            }
        }
        return this;
    }

    /** The balance with the profit or loss of the open positions. */
    private double equity() throws JFException {
        // Open positions are valued at their exit price: bid for long, ask for short.
        double equity = balance;
        for (TesterOrder order : orders) {
            if (order.state == IOrder.State.FILLED) {
                equity += order.profit(order.isLong() ? tick.bid : tick.ask, order.amount);
            }
        }
        return equity;
    }

    /** The margin of the open positions, in the account currency. */
    private double usedMargin() throws JFException {
        double used = 0;
        for (TesterOrder order : orders) {
            if (order.state == IOrder.State.FILLED) {
                // Uses each order's current amount, which shrinks after partial closes.
                used += margin(order.amount);
            }
        }
        return used;
    }

    private double margin(double amount) throws JFException {
        // Example: EUR/USD 0.1 at bid 1.10 in a USD account with leverage 100 gives 100,000 EUR ×
        // 1.10 / 100 = 1,100.
        return inAccountCurrency(amount * MILLION, instrument.getPrimaryJFCurrency()) / leverage;
    }

    /** The amount of the currency in the account currency, at the prices of the tick under way. */
    private double inAccountCurrency(double amount, ICurrency currency) throws JFException {
        // Crosses through US dollars; 100 JPY in a EUR account is 100 × (1 / USD/JPY bid) /
        // EUR/USD bid.
        return amount * usdValue(currency) / usdValue(accountCurrency);
    }

    /** What one unit of the currency is worth in US dollars, through its instrument against the dollar. */
    private double usdValue(ICurrency currency) throws JFException {
        if ("USD".equals(currency.getCurrencyCode())) {
            return 1;
        }
        // The first instrument in Instrument.values() pairing the currency with USD, either way
        // round, is used, and always at its bid.
        for (Instrument pair : Instrument.values()) {
            boolean primary = pair.getPrimaryJFCurrency().getCurrencyCode().equals(currency.getCurrencyCode());
            boolean secondary = pair.getSecondaryJFCurrency().getCurrencyCode().equals(currency.getCurrencyCode());
            if (primary && "USD".equals(pair.getSecondaryJFCurrency().getCurrencyCode())) {
                return bid(pair);
            } else if (secondary && "USD".equals(pair.getPrimaryJFCurrency().getCurrencyCode())) {
                return 1 / bid(pair);
            }
        }
        // The exception propagates out of equity, margin or profit and so out of run or the order
        // call in progress.
        throw new JFException("No instrument prices " + currency + " in USD");
    }

    /** The bid at the tick under way: the tested instrument's own, another's last quote on the server. */
    private double bid(Instrument pair) throws JFException {
        if (pair == instrument) {
            return tick.bid;
        }
        List<ITimedData> ticks = conversionTicks.get(pair);
        // Each other instrument's ticks are fetched once and cached for the whole test, covering
        // from four days before the start to the time of the last history tick.
        if (ticks == null) {
            // four days back, so that a test starting after a weekend finds the last quote before it
            ticks = FeedDataProvider.getDefaultInstance().getHistory().getFeedData(new TicksFeedDescriptor(pair),
                    from - 4 * 24 * 3_600_000L, history.get(history.size() - 1).getTime());
            conversionTicks.put(pair, ticks);
        }
        // Binary search for the last tick at or before the current time. With times 100, 200 and
        // 300 and a current time of 250, found ends at index 1.
        int low = 0;
        int high = ticks.size() - 1;
        int found = -1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (ticks.get(middle).getTime() <= tick.getTime()) {
                found = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        if (found < 0) {
            throw new JFException("No quote of " + pair + " to convert into " + accountCurrency);
        }
        // The cast relies on a ticks feed descriptor returning ITick elements.
        return ((ITick) ticks.get(found)).getBid();
    }

    /** Ends the test after the tick under way. */
    public void stop() {
        stopped = true;
    }

    /**
     * Each message goes to the event log and then to the strategy; a JFException thrown by
     * onMessage is logged as text instead of escaping.
     */
    private void tell(IMessage.Type type, String content, TesterOrder order) {
        eventLog.add(type + ": " + content);
        try {
            strategy.onMessage(new Message(type, content, order, tick.getTime()));
        } catch (JFException e) {
            eventLog.add(e.toString());
        }
    }

    // IContext

    @Override
    public IEngine getEngine() {
        return this;
    }

    @Override
    public IHistory getHistory() {
        return this;
    }

    @Override
    public IConsole getConsole() {
        return this;
    }

    @Override
    public IAccount getAccount() {
        return this;
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        // A copy; changing it does not change the subscriptions.
        return new LinkedHashSet<>(subscribed);
    }

    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        // Only adds; instruments are never removed and the lock flag is not read.
        subscribed.addAll(instruments);
    }

    /** Tasks run at once, on the test's thread. */
    @Override
    public <T> Future<T> executeTask(Callable<T> task) {
        // The task runs to completion before this returns, so get() never blocks; a thrown
        // exception is held in the future.
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }

    // IEngine

    @Override
    public List<IOrder> getOrders() {
        // Active means created, pending or filled; closed and cancelled orders are left out.
        List<IOrder> active = new ArrayList<>();
        for (TesterOrder order : orders) {
            if (order.state != IOrder.State.CLOSED && order.state != IOrder.State.CANCELED) {
                active.add(order);
            }
        }
        return active;
    }

    @Override
    public IOrder getOrder(String label) {
        // Only active orders are searched, so the label of a closed or cancelled order can be used
        // again.
        for (IOrder order : getOrders()) {
            if (order.getLabel().equals(label)) {
                return order;
            }
        }
        return null;
    }

    @Override
    public IOrder getOrderById(String orderId) {
        for (IOrder order : getOrders()) {
            if (order.getId().equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    @Override
    public Type getType() {
        return Type.TEST;
    }

    @Override
    public IOrder submitOrder(String label, Instrument orderInstrument, OrderCommand orderCommand, double amount,
            double price, double slippage, double stopLossPrice, double takeProfitPrice, long goodTillTime,
            String comment) throws JFException {
        if (orderInstrument != instrument) {
            throw new JFException("Only " + instrument + " is tested");
        }
        // A null or empty label skips the uniqueness check; TesterOrder then names it "order" plus
        // its id.
        if (label != null && !label.isEmpty() && getOrder(label) != null) {
            throw new JFException("Label is not unique: " + label);
        }
        if (amount <= 0) {
            throw new JFException("Amount must be positive: " + amount);
        }
        // Only BUY and SELL fill at once; every other command becomes a pending order and needs a
        // positive price.
        boolean market = orderCommand == OrderCommand.BUY || orderCommand == OrderCommand.SELL;
        if (!market && price <= 0) {
            throw new JFException("A pending order needs a price");
        }
        TesterOrder order = new TesterOrder(label, orderCommand, amount, price, stopLossPrice, takeProfitPrice,
                goodTillTime, comment);
        // Added before the fill attempt, so even an order rejected for margin stays in
        // getAllOrders.
        orders.add(order);
        // The strategy always gets the submit message before the fill or rejection message.
        tell(IMessage.Type.ORDER_SUBMIT_OK, "Order " + order.label + " submitted", order);
        if (market) {
            // A buy fills at the ask and a sell at the bid.
            order.fill(order.isLong() ? tick.ask : tick.bid);
        } else {
            order.state = IOrder.State.OPENED;
        }
        return order;
    }

    // IHistory

    @Override
    public ITick getLastTick(Instrument of) {
        // There are no quotes for other instruments, even when they are subscribed.
        return of == instrument ? tick : null;
    }

    @Override
    public List<IOrder> getOrdersHistory(Instrument of, long start, long end) {
        List<IOrder> closed = new ArrayList<>();
        for (TesterOrder order : orders) {
            // Only closed orders count; rejected and cancelled ones are CANCELED and left out.
            if (order.getInstrument() == of && order.state == IOrder.State.CLOSED && order.closeTime >= start
                    && order.closeTime <= end) {
                closed.add(order);
            }
        }
        return closed;
    }

    /** The server's feed data up to the tick under way: the test sees no later data. */
    @Override
    public List<ITimedData> getFeedData(IFeedDescriptor feedDescriptor, long start, long end) throws JFException {
        // The end time is clipped to the current tick, so a strategy cannot read data from later
        // in the test.
        return FeedDataProvider.getDefaultInstance().getHistory().getFeedData(feedDescriptor, start, Math.min(end, tick.getTime()));
    }

    @Override
    public void readOrdersHistory(Instrument of, long start, long end, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) {
        List<IOrder> closed = getOrdersHistory(of, start, end);
        for (IOrder order : closed) {
            ordersListener.newOrder(of, order);
        }
        // Loading is reported as finished at once, with end as the progress position.
        progressListener.loadingFinished(true, start, end, end);
    }

    // IConsole and IAccount

    @Override
    public PrintStream getOut() {
        // Out, info and err are one stream, so all three go to the event log in the order written.
        return out;
    }

    @Override
    public PrintStream getInfo() {
        return out;
    }

    @Override
    public PrintStream getErr() {
        return out;
    }

    @Override
    public ICurrency getAccountCurrency() {
        return accountCurrency;
    }

    @Override
    public String getUserName() {
        return "tester";
    }

    // ITesterReport

    @Override
    public String getStrategyName() {
        return strategyName;
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public long getFrom() {
        return from;
    }

    @Override
    public long getTo() {
        return to;
    }

    @Override
    public double getInitialDeposit() {
        return initialDeposit;
    }

    @Override
    public double getFinishDeposit() {
        // The balance includes only closed profit; once run returns, every position has been
        // closed into it.
        return balance;
    }

    @Override
    public List<IOrder> getAllOrders() {
        return new ArrayList<>(orders);
    }

    @Override
    public List<String> getEventLog() {
        return new ArrayList<>(eventLog);
    }

    /**
     * Moves from CREATED to OPENED (pending) or FILLED, and then to CLOSED, or to CANCELED on
     * cancel, expiry or margin rejection. It is an inner class, so it reads and changes the
     * tester's tick, balance and order list directly.
     */
    private final class TesterOrder implements IOrder {
        private final String label;
        private final String id;
        private final OrderCommand command;
        private final String comment;
        private final long creationTime;
        private final long goodTillTime;
        /**
         * Shrinks with partial closes; after the last close it is reset to the size of that last
         * part.
         */
        private double amount;
        /**
         * The requested entry price while pending, the fill price once filled.
         */
        private double openPrice;
        private double closePrice;
        private double stopLossPrice;
        private double takeProfitPrice;
        private long fillTime;
        private long closeTime;
        private State state = State.CREATED;
        private IMessage lastMessage;
        /**
         * Linked both ways by groupToOco; a fill cancels the partner.
         */
        private TesterOrder oco;

        TesterOrder(String label, OrderCommand command, double amount, double price, double stopLossPrice,
                double takeProfitPrice, long goodTillTime, String comment) {
            this.id = String.valueOf(nextOrderId++);
            this.label = label == null || label.isEmpty() ? "order" + id : label;
            this.command = command;
            this.amount = amount;
            this.openPrice = price;
            this.stopLossPrice = stopLossPrice;
            this.takeProfitPrice = takeProfitPrice;
            this.goodTillTime = goodTillTime;
            this.comment = comment;
            this.creationTime = tick.getTime();
        }

        void onTick() throws JFException {
            if (state == State.OPENED) {
                // A goodTillTime of zero or less means no expiry. Expiry is checked before the
                // price, so a pending order whose time is up is cancelled even if the price
                // crosses on that tick.
                if (goodTillTime > 0 && tick.getTime() > goodTillTime) {
                    cancel("Order " + label + " expired");
                    return;
                }
                double price = isLong() ? tick.ask : tick.bid;
                // Commands named with LIMIT, and PLACE_BID and PLACE_OFFER, count as limits; the
                // rest enter as stops.
                boolean limit = command.name().contains("LIMIT") || command == OrderCommand.PLACE_BID
                        || command == OrderCommand.PLACE_OFFER;
                // When limit and long agree (buy limit, sell stop), the order fills once the price
                // is at or below openPrice; otherwise (buy stop, sell limit) it fills at or above.
                // Example: a buy limit at 1.1000 fills when the ask reaches 1.0998.
                boolean crossed = limit == isLong() ? price <= openPrice : price >= openPrice;
                if (crossed) {
                    // Fills at the requested price, not at the tick price that crossed it.
                    fill(openPrice);
                }
            } else if (state == State.FILLED) {
                double price = isLong() ? tick.bid : tick.ask;
                // Zero turns off stop loss or take profit. Stop loss is tested first, so it wins
                // when both are hit on one tick, and the close is at the trigger price, not the
                // tick's.
                if (stopLossPrice > 0 && (isLong() ? price <= stopLossPrice : price >= stopLossPrice)) {
                    closeAt(stopLossPrice, "Order " + label + " closed by stop loss");
                } else if (takeProfitPrice > 0 && (isLong() ? price >= takeProfitPrice : price <= takeProfitPrice)) {
                    closeAt(takeProfitPrice, "Order " + label + " closed by take profit");
                }
            }
        }

        void fill(double price) throws JFException {
            // The order being filled is not FILLED yet, so usedMargin leaves it out and its own
            // margin is added. Example: equity 1,000 and a 1,100 margin gives a rejection.
            if (equity() < usedMargin() + margin(amount)) {
                closeTime = tick.getTime();
                state = State.CANCELED;
                message(IMessage.Type.ORDER_FILL_REJECTED, "Order " + label + " rejected: not enough margin at leverage 1:" + leverage);
                return;
            }
            openPrice = price;
            fillTime = tick.getTime();
            state = State.FILLED;
            // Only a partner still pending is cancelled.
            if (oco != null && oco.state == State.OPENED) {
                oco.cancel("Order " + oco.label + " cancelled by its OCO partner");
            }
            message(IMessage.Type.ORDER_FILL_OK, "Order " + label + " filled at " + price);
        }

        void closeAt(double price, String reason) throws JFException {
            closePart(price, amount, reason);
        }

        /** In the account currency. */
        double profit(double price, double part) throws JFException {
            // The price difference is in the secondary currency and is then converted. Example:
            // long EUR/USD 0.1 from 1.1000 to 1.1050 gives 0.005 × 100,000 = 500 USD.
            return inAccountCurrency((price - openPrice) * part * MILLION * (isLong() ? 1 : -1), instrument.getSecondaryJFCurrency());
        }

        private void closePart(double price, double part, String reason) throws JFException {
            double profit = profit(price, part);
            balance += profit;
            amount -= part;
            closePrice = price;
            // A partial close leaves the order FILLED with less amount. A full close keeps the
            // last part as the amount, so the closed order still reports its size.
            if (amount <= 0) {
                amount = part;
                closeTime = tick.getTime();
                state = State.CLOSED;
            }
            message(IMessage.Type.ORDER_CLOSE_OK, String.format("%s, profit %.2f", reason, profit));
        }

        void cancel(String reason) {
            // Does not check the state; callers such as close and onTick do.
            closeTime = tick.getTime();
            state = State.CANCELED;
            message(IMessage.Type.ORDER_CLOSE_OK, reason);
        }

        private void message(IMessage.Type type, String content) {
            tell(type, content, this);
            // Kept after telling the strategy so that waitForUpdate returns the newest message.
            lastMessage = new Message(type, content, this, tick.getTime());
        }

        @Override public Instrument getInstrument() { return instrument; }
        @Override public String getLabel() { return label; }
        @Override public String getId() { return id; }
        @Override public String getComment() { return comment; }
        @Override public double getCommission() { return 0; }
        @Override public double getAmount() { return amount; }
        @Override public double getOpenPrice() { return openPrice; }
        @Override public double getClosePrice() { return closePrice; }
        @Override public double getStopLossPrice() { return stopLossPrice; }
        @Override public double getTakeProfitPrice() { return takeProfitPrice; }
        @Override public OrderCommand getOrderCommand() { return command; }
        @Override public State getState() { return state; }
        @Override public long getFillTime() { return fillTime; }
        @Override public long getCreationTime() { return creationTime; }
        @Override public long getCloseTime() { return closeTime; }
        @Override public boolean isLong() { return command.isLong(); }
        @Override public long getGoodTillTime() { return goodTillTime; }
        @Override public boolean isOCO() { return oco != null; }

        @Override
        public void setOpenPrice(double price) throws JFException {
            // A filled order rejects a new entry price; stop loss and take profit below accept any
            // state.
            if (state != State.OPENED) {
                throw new JFException("Only a pending order takes a new price");
            }
            openPrice = price;
            message(IMessage.Type.ORDER_CHANGED_OK, "Order " + label + " price " + price);
        }

        @Override
        public void setStopLossPrice(double price) {
            stopLossPrice = price;
            message(IMessage.Type.ORDER_CHANGED_OK, "Order " + label + " stop loss " + price);
        }

        @Override
        public void setTakeProfitPrice(double price) {
            takeProfitPrice = price;
            message(IMessage.Type.ORDER_CHANGED_OK, "Order " + label + " take profit " + price);
        }

        @Override
        public void close() throws JFException {
            close(amount);
        }

        @Override
        public void close(double part) throws JFException {
            // Closing a pending order cancels it, a filled one closes at its exit price, and a
            // closed or cancelled one throws.
            if (state == State.OPENED || state == State.CREATED) {
                cancel("Order " + label + " cancelled");
            } else if (state == State.FILLED) {
                // Math.min makes a request larger than what is left close the whole position.
                closePart(isLong() ? tick.bid : tick.ask, Math.min(part, amount), "Order " + label + " closed");
            } else {
                throw new JFException("Order " + label + " is " + state);
            }
        }

        @Override
        public IMessage waitForUpdate(long timeout, TimeUnit unit) {
            // Everything runs on the test's thread, so nothing is awaited: the last message is
            // returned at once and the arguments are not read.
            return lastMessage;
        }

        @Override
        public IMessage waitForUpdate(long timeoutMillis) {
            return lastMessage;
        }

        @Override
        public IMessage waitForUpdate(State... states) {
            return lastMessage;
        }

        @Override
        public IOrderComponent getGroupedEntryOrder() {
            return oco != null ? oco.getEntryOrder() : null;
        }

        @Override
        public IOrderComponent getGroupedStopLossOrder() {
            return oco != null ? oco.getStopLossOrder() : null;
        }

        @Override
        public IOrderComponent getGroupedTakeProfitOrder() {
            return oco != null ? oco.getTakeProfitOrder() : null;
        }

        @Override
        public void groupToOco(IOrder other) throws JFException {
            // Both orders must be this test's orders and both still pending.
            if (!(other instanceof TesterOrder) || state != State.OPENED || ((TesterOrder) other).state != State.OPENED) {
                throw new JFException("Only two pending orders of this test can be grouped");
            }
            oco = (TesterOrder) other;
            oco.oco = this;
        }
    }

    /** The ask and bid bars of one period under way; the strategy gets them when a tick falls into the next one. */
    private final class BarBuilder {
        private final Period period;
        /**
         * The start time of the bar under way, floored to a multiple of the period's interval.
         */
        private long start;
        private final double[] ask = new double[4];
        private final double[] bid = new double[4];

        BarBuilder(Period period, ITick first) {
            this.period = period;
            // Example: an interval of 60,000 and a first tick at 125,000 give a start of 120,000.
            start = first.getTime() / period.getInterval() * period.getInterval();
            open(ask, first.getAsk());
            open(bid, first.getBid());
        }

        /** open, close, high, low */
        private void open(double[] bar, double price) {
            bar[0] = bar[1] = bar[2] = bar[3] = price;
        }

        private void add(double[] bar, double price) {
            // Close follows the latest price, while high and low only widen.
            bar[1] = price;
            bar[2] = Math.max(bar[2], price);
            bar[3] = Math.min(bar[3], price);
        }

        void next(ITick quote) throws JFException {
            long quoteStart = quote.getTime() / period.getInterval() * period.getInterval();
            // The first tick in a new interval finishes the bar. Intervals without ticks produce
            // no bar, and the bar under way when the ticks end is never passed on.
            if (quoteStart != start) {
                strategy.onBar(instrument, period, new Bar(start, ask[0], ask[1], ask[2], ask[3]),
                        new Bar(start, bid[0], bid[1], bid[2], bid[3]));
                start = quoteStart;
                open(ask, quote.getAsk());
                open(bid, quote.getBid());
            }
            // Right after open, adding the same prices leaves the new bar unchanged.
            add(ask, quote.getAsk());
            add(bid, quote.getBid());
        }
    }

    private static final class Tick implements ITick {
        private final double bid;
        private final double ask;
        private final long time;

        Tick(double bid, double ask, long time) {
            this.bid = bid;
            this.ask = ask;
            this.time = time;
        }

        @Override public double getBid() { return bid; }
        @Override public double getAsk() { return ask; }
        @Override public long getTime() { return time; }
    }

    private static final class Bar implements IBar {
        private final long time;
        private final double open, close, high, low;

        Bar(long time, double open, double close, double high, double low) {
            this.time = time;
            this.open = open;
            this.close = close;
            this.high = high;
            this.low = low;
        }

        @Override public double getOpen() { return open; }
        @Override public double getClose() { return close; }
        @Override public double getHigh() { return high; }
        @Override public double getLow() { return low; }
        /**
         * Volume is always 1.
         */
        @Override public double getVolume() { return 1; }
        @Override public long getTime() { return time; }
    }

    private static final class Message implements IMessage {
        private final Type type;
        private final String content;
        private final IOrder order;
        private final long time;

        Message(Type type, String content, IOrder order, long time) {
            this.type = type;
            this.content = content;
            this.order = order;
            this.time = time;
        }

        @Override public Type getType() { return type; }
        @Override public String getContent() { return content; }
        @Override public long getCreationTime() { return time; }
        @Override public IOrder getOrder() { return order; }
        @Override public String toString() { return "Message " + type + " " + content; }
    }
}
