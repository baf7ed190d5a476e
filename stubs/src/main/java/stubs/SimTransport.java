// Stand-in for the platform's trading server as its transport clients see it: one signed-in session of the simulated server.
package stubs;

import com.dalralix.api.IEngine.OrderCommand;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeRequestMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeResponseMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.ddsApi.InitRequestMessage;
import com.dalralix.dds3.transport.msg.dfs.Disclaimer;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerAcceptAnswer;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerAcceptRequestMessage;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.MergePositionsMessage;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.ord.SignalMessage;
import com.dalralix.dds3.transport.msg.types.AccountState;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.dds4.transport.msg.system.PingRequestMessage;
import com.dalralix.dds4.transport.msg.system.PingResponseMessage;
import com.dalralix.transport.common.msg.ProtocolMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * A session is opened with any non-empty login and ticket. It answers requests in the server's thread: pings,
 * account snapshots, instrument subscriptions (then streams their quotes, one level of depth, ten with full depth),
 * order groups (executed by the same simulation as the trading API: every change comes back as the changed order
 * group and a notice) and position merges; other requests go to the answers registered in {@link SimRequests}.
 * Amounts travel in units; the simulation keeps them in millions.
 */
public final class SimTransport {
    private static final AtomicBoolean SERVERS_INSTALLED = new AtomicBoolean();
    private static final BigDecimal MILLION = BigDecimal.valueOf(1000000);
    /** The disclaimer types the server keeps, and the languages of their texts. */
    private static final long[] DISCLAIMER_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 17};
    private static final String[] DISCLAIMER_LANGUAGES = {"en", "ru", "ja", "lv"};
    /** The users' answers: login, then disclaimer type, accepted or not. */
    private static final Map<String, Map<Long, Boolean>> ACCEPTED = new ConcurrentHashMap<>();
    private static final long ACCOUNT_INFO_MILLIS = 5000L;
    /** The time a ping answer takes on top of its payload. */
    private static final long PING_LATENCY_MILLIS = 20L;

    private final TradingServer server = TradingServer.get();
    private final String login;
    private final Consumer<com.dalralix.dds4.transport.msg.system.ProtocolMessage> push;
    private final Consumer<Throwable> drop;
    /** Subscribed instruments, each with its full-depth flag. */
    private final Map<Instrument, Boolean> quotes = new ConcurrentHashMap<>();
    private final Random random = new Random(Long.getLong("trading.seed", 1L));
    private volatile boolean open = true;
    private long lastAccountInfo;

    private SimTransport(String login, Consumer<com.dalralix.dds4.transport.msg.system.ProtocolMessage> push,
            Consumer<Throwable> drop) {
        this.login = login;
        this.push = push;
        this.drop = drop;
    }

    /** Signs in; the first pushes are the account (AccountInfoMessageInit) and its orders (PackedAccountInfoMessage). */
    public static SimTransport open(String login, String ticket,
            Consumer<com.dalralix.dds4.transport.msg.system.ProtocolMessage> push, Consumer<Throwable> drop) {
        // Any non-empty login and ticket opens a session here and the ticket is never verified,
        // whereas a real trading server authenticates the session ticket before it signs the user
        // in.
        if (login == null || login.isEmpty() || ticket == null || ticket.isEmpty()) {
            throw new SecurityException("Invalid login or session ticket");
        }
        if (SERVERS_INSTALLED.compareAndSet(false, true)) {
            SimNews.install();
            WikiServer.install();
            SimStrategyServer.install();
        }
        SimTransport session = new SimTransport(login, push, drop);
        TradingServer server = session.server;
        server.sessions.add(session);
        server.execute(() -> {
            session.send(session.accountInfo(true));
            session.send(session.packed());
        });
        return session;
    }

    public boolean isOpen() {
        return open;
    }

    /** Ends the session from the client's side. */
    public void close() {
        open = false;
        server.sessions.remove(this);
    }

    /** The server drops every session, as when the network fails; the clients are told with the cause. */
    public static void dropAll() {
        for (SimTransport session : TradingServer.get().sessions) {
            session.close();
            session.drop.accept(new IOException("Connection reset by the server"));
        }
    }

    /** Pushes a message of another simulated server (news, strategies ...) to every open session. */
    public static void pushToAll(com.dalralix.dds4.transport.msg.system.ProtocolMessage message) {
        for (SimTransport session : TradingServer.get().sessions) {
            session.send(message);
        }
    }

    /** Handles the request in the server's thread: sent is run first, then answer gets the direct answer (or null). */
    public void request(ProtocolMessage request, Runnable sent, Consumer<Object> answer, Consumer<Throwable> failure) {
        server.execute(() -> {
            sent.run();
            try {
                answer.accept(handle(request));
            } catch (RuntimeException e) {
                failure.accept(e);
            }
        });
    }

    /** The transport's own ping: the milliseconds that it waited for the server's thread. */
    public long ping() {
        long queued = System.nanoTime();
        CompletableFuture<Long> done = new CompletableFuture<>();
        server.execute(() -> done.complete((System.nanoTime() - queued) / 1000000L));
        try {
            return done.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return 5000L;
        }
    }

    Set<Instrument> getQuotedInstruments() {
        return quotes.keySet();
    }

    private void send(com.dalralix.dds4.transport.msg.system.ProtocolMessage message) {
        if (open) {
            push.accept(message);
        }
    }

    private Object handle(ProtocolMessage request) {
        if (request instanceof PingRequestMessage) {
            PingRequestMessage ping = (PingRequestMessage) request;
            PingResponseMessage response = new PingResponseMessage();
            response.setRequestId(ping.getRequestId());
            // the answer travels back after the request has completed: its payload at 10 kB per millisecond
            int size = ping.getPingData() == null ? 0 : ping.getPingData().length;
            // The answer is delayed by a fixed 20 ms plus one millisecond per 10240 bytes of ping
            // payload, so a 20480-byte payload comes back after 22 ms. The delay is computed here,
            // not measured over a network as a real server round trip would be.
            server.executeLater(() -> send(response), PING_LATENCY_MILLIS + size / 10240);
            return null;
        } else if (request instanceof InitRequestMessage) {
            send(((InitRequestMessage) request).isSendPacked() ? packed() : accountInfo(false));
            return null;
        } else if (request instanceof InstrumentSubscribeRequestMessage) {
            return subscribe((InstrumentSubscribeRequestMessage) request);
        } else if (request instanceof OrderGroupMessage) {
            order((OrderGroupMessage) request);
            return null;
        } else if (request instanceof OrderMessage) {
            OrderMessage order = (OrderMessage) request;
            OrderGroupMessage group = new OrderGroupMessage();
            group.setOrderGroupId(order.getOrderGroupId());
            group.setExternalSysId(order.getExternalSysId());
            group.setInstrument(order.getInstrument());
            group.getOrders().add(order instanceof OrderMessageExt ? (OrderMessageExt) order : ext(order));
            order(group);
            return null;
        } else if (request instanceof MergePositionsMessage) {
            merge((MergePositionsMessage) request);
            return null;
        } else if (request instanceof DisclaimerAcceptRequestMessage) {
            Map<Long, Boolean> accepted = ACCEPTED.computeIfAbsent(login, l -> new ConcurrentHashMap<>());
            // the answers come by disclaimer id, which is the type followed by a digit for the language
            for (Map.Entry<Long, Disclaimer> answer : ((DisclaimerAcceptRequestMessage) request).getAcceptedDisclaimers().entrySet()) {
                if (answer.getKey() != null) {
                    accepted.put(answer.getKey() / 10, answer.getValue().getAnswer() == DisclaimerAcceptAnswer.YES);
                }
            }
            return null;
        } else if (request instanceof SignalMessage) {
            // taken note of, nothing to answer
            return null;
        } else if (SimRequests.isAnswered(request)) {
            return SimRequests.answer(request);
        }
        throw new UnsupportedOperationException("The server does not answer " + request.getClass().getSimpleName());
    }

    // ---- quotes

    private InstrumentSubscribeResponseMessage subscribe(InstrumentSubscribeRequestMessage request) {
        InstrumentSubscribeResponseMessage response = new InstrumentSubscribeResponseMessage();
        if (request.isFullDepth()) {
            // the instruments asked for are the ones that have the full depth from now on
            quotes.replaceAll((instrument, depth) -> Boolean.FALSE);
        }
        for (String name : request.getInstruments()) {
            Instrument instrument = Instrument.fromString(name);
            if (instrument == null) {
                response.getResults().put(name, InstrumentSubscriptionResult.UNSUBSCRIBED);
            } else if (request.isSubscribe()) {
                quotes.put(instrument, request.isFullDepth() || Boolean.TRUE.equals(quotes.get(instrument)));
                response.getResults().put(name, InstrumentSubscriptionResult.SUBSCRIBED);
                response.getLastTicks().add(market(instrument, server.lastTick(instrument)));
                InstrumentStatusUpdateMessage status = new InstrumentStatusUpdateMessage();
                status.setInstrument(instrument.getName());
                status.setState(TradabilityState.TRADING_ALLOWED);
                server.execute(() -> send(status));
            } else {
                quotes.remove(instrument);
                response.getResults().put(name, InstrumentSubscriptionResult.UNSUBSCRIBED);
            }
        }
        return response;
    }

    /** A new quote of an instrument: pushed when subscribed; the account goes out every few seconds. */
    void tick(Instrument instrument, TradingServer.Tick tick) {
        if (quotes.containsKey(instrument)) {
            send(market(instrument, tick));
        }
        long now = System.currentTimeMillis();
        if (now - lastAccountInfo >= ACCOUNT_INFO_MILLIS) {
            send(accountInfo(false));
        }
    }

    private CurrencyMarket market(Instrument instrument, TradingServer.Tick tick) {
        CurrencyMarket market = new CurrencyMarket();
        market.setInstrumentPrimary(instrument.getPrimaryJFCurrency().toString());
        market.setInstrumentSecondary(instrument.getSecondaryJFCurrency().toString());
        market.setCreationTimestamp(tick.getTime());
        // Depth is made up from the last tick alone. Level i sits i pips worse than the best bid
        // or ask, so with a pip of 0.0001 and full depth the tenth bid is 0.0009 below the best. A
        // real feed's levels come from the market.
        int levels = Boolean.TRUE.equals(quotes.get(instrument)) ? 10 : 1;
        for (int i = 0; i < levels; i++) {
            double step = instrument.getPipValue() * i;
            market.getBids().add(offer(instrument, tick.getBid() - step));
            market.getAsks().add(offer(instrument, tick.getAsk() + step));
        }
        return market;
    }

    private CurrencyOffer offer(Instrument instrument, double price) {
        CurrencyOffer offer = new CurrencyOffer();
        offer.setPrice(BigDecimal.valueOf(price).setScale(instrument.getPipScale() + 1, RoundingMode.HALF_UP));
        // Each level's amount is a random whole number of millions from 1 to 10, drawn from a
        // generator seeded by the trading.seed property (1 by default), so runs repeat. A real
        // feed reports the liquidity actually offered.
        offer.setAmount(BigDecimal.valueOf((1 + random.nextInt(10)) * 1_000_000L));
        return offer;
    }

    // ---- account

    private AccountInfoMessage accountInfo(boolean init) {
        lastAccountInfo = System.currentTimeMillis();
        AccountInfoMessage info;
        if (init) {
            AccountInfoMessageInit first = new AccountInfoMessageInit();
            first.setBaseCcyRnd(2);
            first.getDisclaimers().addAll(disclaimers());
            info = first;
        } else {
            info = new AccountInfoMessage();
        }
        info.setState(AccountState.OK);
        info.setCurrency("USD");
        info.setBalance(BigDecimal.valueOf(server.balance()).setScale(2, RoundingMode.HALF_UP));
        info.setAccountHash(accountHash());
        return info;
    }

    /** Each disclaimer type in each language: a text naming its type and revision, and the user's answer so far. */
    private List<Disclaimer> disclaimers() {
        Map<Long, Boolean> accepted = ACCEPTED.getOrDefault(login, Map.of());
        List<Disclaimer> disclaimers = new ArrayList<>();
        for (long type : DISCLAIMER_TYPES) {
            for (int i = 0; i < DISCLAIMER_LANGUAGES.length; i++) {
                Disclaimer disclaimer = new Disclaimer();
                disclaimer.setId(type * 10 + i);
                disclaimer.setTypeId(type);
                disclaimer.setLanguageCode(DISCLAIMER_LANGUAGES[i]);
                disclaimer.setRevision("rev." + type);
                // The texts are generated from the type, language and login rather than being the
                // server's own disclaimer texts. The {0} placeholder is left in for the client to
                // fill.
                disclaimer.setText("<html><body><p>Disclaimer " + type + " (" + DISCLAIMER_LANGUAGES[i] + ", rev." + type
                        + ") for the account " + login + ": read these terms of {0} to the end, then agree or not.</p></body></html>");
                disclaimer.setAccepted(accepted.getOrDefault(type, false));
                disclaimers.add(disclaimer);
            }
        }
        return disclaimers;
    }

    /** The sorted ids of all order groups, then the sorted ids of all pending orders, joined: its hash code. */
    private int accountHash() {
        Set<String> groupIds = new TreeSet<>();
        Set<String> orderIds = new TreeSet<>();
        for (SimOrder order : server.activeOrders()) {
            OrderGroupMessage group = group(order);
            groupIds.add(group.getOrderGroupId());
            for (OrderMessageExt message : group.getOrders()) {
                if (message.getState() == OrderState.CREATED) {
                    orderIds.add(message.getOrderId());
                }
            }
        }
        StringBuilder ids = new StringBuilder();
        groupIds.forEach(ids::append);
        orderIds.forEach(ids::append);
        return ids.toString().hashCode();
    }

    private PackedAccountInfoMessage packed() {
        PackedAccountInfoMessage packed = new PackedAccountInfoMessage();
        for (SimOrder order : server.activeOrders()) {
            OrderGroupMessage group = group(order);
            packed.getGroups().add(group);
            for (OrderMessageExt message : group.getOrders()) {
                if (message.getState() == OrderState.CREATED) {
                    packed.getOrders().add(message);
                }
            }
        }
        return packed;
    }

    /**
     * The order group of an order of the simulation: its opening order (pending: CREATED, else FILLED) with the stop
     * loss and take profit legs; no orders once it is closed or cancelled.
     */
    static OrderGroupMessage group(SimOrder order) {
        OrderGroupMessage group = new OrderGroupMessage();
        group.setOrderGroupId(order.getId());
        group.setExternalSysId(order.getLabel().isEmpty() ? null : order.getLabel());
        group.setInstrument(order.getInstrument().getName());
        group.setTimestamp(order.getFillTime() > 0 ? order.getFillTime() : order.getCreationTime());
        IOrder.State state = order.getState();
        if (state == IOrder.State.CLOSED || state == IOrder.State.CANCELED) {
            return group;
        }
        boolean filled = state == IOrder.State.FILLED;
        OrderCommand command = order.getOrderCommand();
        OrderMessageExt opening = leg(order, "", order.isLong() ? OrderSide.BUY : OrderSide.SELL, OrderDirection.OPEN);
        opening.setState(filled ? OrderState.FILLED : OrderState.CREATED);
        opening.setPriceClient(price(order.getOpenPrice()));
        if (!filled && !order.isMarket()) {
            String name = command.name();
            opening.setPlaceOffer(name.startsWith("PLACE"));
            if (!opening.isPlaceOffer()) {
                opening.setPriceStop(price(order.getOpenPrice()));
                boolean limit = name.contains("LIMIT");
                boolean byBid = order.isLong() ? name.endsWith("BYBID") : !name.endsWith("BYASK");
                opening.setStopDirection(order.isLong() != limit
                        ? (byBid ? StopDirection.GREATER_BID : StopDirection.GREATER_ASK)
                        : (byBid ? StopDirection.LESS_BID : StopDirection.LESS_ASK));
            }
        }
        group.getOrders().add(opening);
        OrderSide exitSide = order.isLong() ? OrderSide.SELL : OrderSide.BUY;
        if (order.getStopLossPrice() > 0) {
            OrderMessageExt stopLoss = leg(order, "1", exitSide, OrderDirection.CLOSE);
            stopLoss.setStopLoss(true);
            stopLoss.setPriceStop(price(order.getStopLossPrice()));
            stopLoss.setStopDirection(order.isLong() ? StopDirection.LESS_BID : StopDirection.GREATER_ASK);
            group.getOrders().add(stopLoss);
        }
        if (order.getTakeProfitPrice() > 0) {
            OrderMessageExt takeProfit = leg(order, "2", exitSide, OrderDirection.CLOSE);
            takeProfit.setTakeProfit(true);
            takeProfit.setPriceStop(price(order.getTakeProfitPrice()));
            takeProfit.setStopDirection(order.isLong() ? StopDirection.GREATER_BID : StopDirection.LESS_ASK);
            group.getOrders().add(takeProfit);
        }
        return group;
    }

    private static OrderMessageExt leg(SimOrder order, String idSuffix, OrderSide side, OrderDirection direction) {
        OrderMessageExt leg = new OrderMessageExt();
        leg.setOrderId(order.getId() + idSuffix);
        leg.setOrderGroupId(order.getId());
        leg.setExternalSysId(order.getLabel().isEmpty() ? null : order.getLabel());
        leg.setInstrument(order.getInstrument().getName());
        leg.setSide(side);
        leg.setDirection(direction);
        leg.setState(OrderState.CREATED);
        leg.setAmount(BigDecimal.valueOf(order.getAmount()).multiply(MILLION).setScale(0, RoundingMode.HALF_UP));
        return leg;
    }

    private static BigDecimal price(double price) {
        return price <= 0 ? null : BigDecimal.valueOf(price);
    }

    // ---- orders

    private void order(OrderGroupMessage request) {
        OrderMessage opening = null;
        OrderMessage stopLoss = null;
        OrderMessage takeProfit = null;
        OrderMessage close = null;
        for (OrderMessage order : request.getOrders()) {
            if (order.isStopLoss()) {
                stopLoss = order;
            } else if (order.isTakeProfit()) {
                takeProfit = order;
            } else if (order.getDirection() == OrderDirection.CLOSE) {
                close = order;
            } else {
                opening = order;
            }
        }
        String label = request.getExternalSysId() != null ? request.getExternalSysId()
                : first(opening, close) == null ? null : first(opening, close).getExternalSysId();
        SimOrder existing = find(request.getOrderGroupId());
        try {
            if (existing == null) {
                open(request, opening, stopLoss, takeProfit, label);
            } else if (close != null) {
                if (existing.getState() != IOrder.State.FILLED) {
                    throw new JFException("Order group " + existing.getId() + " has no position to close");
                }
                existing.close(close.getAmount() == null ? 0 : close.getAmount().divide(MILLION).doubleValue());
            } else if (opening != null && opening.getState() == OrderState.CANCELLED) {
                existing.close();
            } else {
                if (stopLoss != null) {
                    existing.setStopLossPrice(legPrice(stopLoss));
                }
                if (takeProfit != null) {
                    existing.setTakeProfitPrice(legPrice(takeProfit));
                }
                if (opening != null && existing.getState() == IOrder.State.OPENED && opening.getPriceStop() != null
                        && opening.getPriceStop().doubleValue() != existing.getOpenPrice()) {
                    existing.setOpenPrice(opening.getPriceStop().doubleValue());
                }
            }
        } catch (JFException e) {
            reject(request, label, e.getMessage());
        }
    }

    private static OrderMessage first(OrderMessage a, OrderMessage b) {
        return a != null ? a : b;
    }

    private static double legPrice(OrderMessage leg) {
        BigDecimal price = leg.getPriceStop() != null ? leg.getPriceStop() : leg.getPriceLimit();
        return leg.getState() == OrderState.CANCELLED || price == null ? 0 : price.doubleValue();
    }

    private void open(OrderGroupMessage request, OrderMessage opening, OrderMessage stopLoss, OrderMessage takeProfit,
            String label) throws JFException {
        if (opening == null || opening.getSide() == null || opening.getAmount() == null
                || opening.getAmount().signum() <= 0) {
            throw new JFException("Invalid order: an opening order with a side and a positive amount is needed");
        }
        String name = request.getInstrument() != null ? request.getInstrument() : opening.getInstrument();
        Instrument instrument = name == null ? null : Instrument.fromString(name);
        if (instrument == null) {
            throw new JFException("Unknown instrument: " + name);
        }
        boolean buy = opening.getSide() == OrderSide.BUY;
        OrderCommand command;
        double price = 0;
        if (opening.isPlaceOffer()) {
            command = buy ? OrderCommand.PLACE_BID : OrderCommand.PLACE_OFFER;
            BigDecimal offered = opening.getPriceClient() != null ? opening.getPriceClient() : opening.getPriceLimit();
            if (offered == null) {
                throw new JFException("A bid or offer needs a price");
            }
            price = offered.doubleValue();
        } else if (opening.getPriceStop() != null) {
            price = opening.getPriceStop().doubleValue();
            StopDirection direction = opening.getStopDirection();
            TradingServer.Tick tick = server.lastTick(instrument);
            boolean above = direction != null ? direction.name().startsWith("GREATER")
                    : price > (buy ? tick.getAsk() : tick.getBid());
            command = buy ? (above ? OrderCommand.BUYSTOP : OrderCommand.BUYLIMIT)
                    : (above ? OrderCommand.SELLLIMIT : OrderCommand.SELLSTOP);
        } else {
            command = buy ? OrderCommand.BUY : OrderCommand.SELL;
        }
        SimOrder order = new SimOrder(server, label, instrument, command, opening.getAmount().divide(MILLION).doubleValue(),
                price, stopLoss == null ? 0 : legPrice(stopLoss), takeProfit == null ? 0 : legPrice(takeProfit), opening.getGoodTillTime(), null);
        server.submit(order);
    }

    /** Merges the positions of one instrument into one: they are closed and their net amount is opened anew. */
    private void merge(MergePositionsMessage request) {
        List<SimOrder> positions = new ArrayList<>();
        for (String id : request.getPositionList()) {
            SimOrder position = find(id);
            if (position == null || position.getState() != IOrder.State.FILLED
                    || (!positions.isEmpty() && positions.get(0).getInstrument() != position.getInstrument())) {
                notice(NotificationMessageCode.POSITION_MERGE_FAILED, "Merge failed: position " + id
                        + " is not an open position of the same instrument", request.getExternalSysId(), id, id);
                return;
            }
            positions.add(position);
        }
        double net = 0;
        for (SimOrder position : positions) {
            net += position.isLong() ? position.getAmount() : -position.getAmount();
        }
        for (SimOrder position : positions) {
            server.close(position, 0);
            notice(NotificationMessageCode.POSITION_MERGED_CLOSED, "Position #" + position.getId() + " merged",
                    request.getExternalSysId(), position.getId(), position.getId());
        }
        if (Math.abs(net) > 1e-9 && !positions.isEmpty()) {
            SimOrder merged = new SimOrder(server, request.getExternalSysId(), positions.get(0).getInstrument(),
                    net > 0 ? OrderCommand.BUY : OrderCommand.SELL, Math.abs(net), 0, 0, 0, 0, null);
            server.submit(merged);
            notice(NotificationMessageCode.POSITION_MERGED_TO, "Positions merged to #" + merged.getId(),
                    request.getExternalSysId(), merged.getId(), merged.getId());
        }
    }

    private SimOrder find(String groupId) {
        if (groupId != null) {
            for (SimOrder order : server.activeOrders()) {
                if (order.getId().equals(groupId)) {
                    return order;
                }
            }
        }
        return null;
    }

    private void reject(OrderGroupMessage request, String label, String text) {
        notice(NotificationMessageCode.REJECT_INVALID_ORDER, "Order REJECTED: " + text, label,
                request.getOrderGroupId(), null);
    }

    private void notice(NotificationMessageCode code, String text, String externalSysId, String groupId, String orderId) {
        NotificationMessage notice = new NotificationMessage();
        notice.setCode(code);
        notice.setText(text);
        notice.setExternalSysId(externalSysId);
        notice.setOrderGroupId(groupId);
        notice.setOrderId(orderId);
        send(notice);
    }

    /** An order of the simulation has changed: its group goes out, then the notice, then the account. */
    void orderChanged(SimOrder order, IMessage message) {
        send(group(order));
        NotificationMessageCode code;
        switch (message.getType()) {
        case ORDER_FILL_OK:
            code = NotificationMessageCode.ORDER_FILLED;
            break;
        case ORDER_CLOSE_OK:
            code = order.getState() == IOrder.State.CANCELED ? NotificationMessageCode.ORDER_CANCELED
                    : NotificationMessageCode.ORDER_FILLED;
            break;
        default:
            code = NotificationMessageCode.ORDER_ACCEPTED;
        }
        notice(code, message.getContent(), order.getLabel().isEmpty() ? null : order.getLabel(), order.getId(),
                order.getId());
        send(accountInfo(false));
    }

    private static OrderMessageExt ext(OrderMessage order) {
        OrderMessageExt ext = new OrderMessageExt();
        ext.setOrderGroupId(order.getOrderGroupId());
        ext.setExternalSysId(order.getExternalSysId());
        ext.setInstrument(order.getInstrument());
        ext.setSide(order.getSide());
        ext.setDirection(order.getDirection());
        ext.setState(order.getState());
        ext.setAmount(order.getAmount());
        ext.setPriceClient(order.getPriceClient());
        ext.setPriceStop(order.getPriceStop());
        ext.setPriceLimit(order.getPriceLimit());
        ext.setStopDirection(order.getStopDirection());
        ext.setPlaceOffer(order.isPlaceOffer());
        ext.setStopLoss(order.isStopLoss());
        ext.setTakeProfit(order.isTakeProfit());
        return ext;
    }
}
