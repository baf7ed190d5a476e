// Stand-in for the charts library's feed data provider (outside code): ticks sampled from the trading server stand-in.
package com.dalralix.charts.data.datacache;

import com.dalralix.api.IHistory;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.charts.data.datacache.hl.HighLowManager;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeRequestMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeResponseMessage;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.jss.JssManager;
import stubs.SimHistory;
import stubs.TradingServer;

import com.dalralix.charts.main.interfaces.DDSChartsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * Every 250 ms reads the quote of each subscribed instrument from the trading server stand-in; a new quote becomes
 * the last tick and goes to the high/low managers and the tick listeners (the charts).
 */
public class FeedDataProvider implements IFeedDataProvider {
    private static final FeedDataProvider DEFAULT = new FeedDataProvider();

    private final Map<Instrument, TickData> lastTicks = new ConcurrentHashMap<>();
    private final Map<Period, HighLowManager> highLowManagers = new ConcurrentHashMap<>();
    private final List<BiConsumer<Instrument, ITick>> tickListeners = new CopyOnWriteArrayList<>();
    private final Subscriptions instrumentManager = new Subscriptions();
    private final JssManager jssManager = new JssManager();
    private final ICurvesProtocolHandler protocolHandler = () -> !DEFAULT.stopped;
    private volatile boolean stopped;
    private ScheduledExecutorService sampler;

    public static FeedDataProvider getDefaultInstance() {
        DEFAULT.start();
        return DEFAULT;
    }

    private synchronized void start() {
        if (sampler == null) {
            sampler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "feed-data-provider");
                t.setDaemon(true);
                return t;
            });
            sampler.scheduleAtFixedRate(this::sample, 0, 250, TimeUnit.MILLISECONDS);
        }
    }

    private void sample() {
        if (stopped) {
            return;
        }
        try {
            for (Instrument instrument : instrumentManager.getSubscribedInstruments()) {
                ITick quote = TradingServer.get().lastTick(instrument);
                TickData last = lastTicks.get(instrument);
                if (last == null || last.getTime() != quote.getTime()) {
                    TickData tick = new TickData(quote.getTime(), quote.getAsk(), quote.getBid());
                    lastTicks.put(instrument, tick);
                    for (HighLowManager manager : highLowManagers.values()) {
                        manager.onTick(instrument, tick);
                    }
                    for (BiConsumer<Instrument, ITick> listener : tickListeners) {
                        listener.accept(instrument, tick);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Tells the listener each new tick of a subscribed instrument, in the provider's thread. */
    public void addTickListener(BiConsumer<Instrument, ITick> listener) {
        tickListeners.add(listener);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /** The connection is lost: no ticks are taken until it is back. */
    public void disconnected() {
        stopped = true;
    }

    public void connected() {
        stopped = false;
    }

    @Override
    public ICurvesProtocolHandler getICurvesProtocolHandler() {
        return protocolHandler;
    }

    @Override
    public TickData getLastTick(Instrument instrument) {
        return lastTicks.get(instrument);
    }

    @Override
    public TickData getOrLoadLastTick(Instrument instrument) {
        TickData tick = lastTicks.get(instrument);
        if (tick == null) {
            ITick quote = TradingServer.get().lastTick(instrument);
            tick = new TickData(quote.getTime(), quote.getAsk(), quote.getBid());
        }
        return tick;
    }

    @Override
    public void runTask(Runnable task) {
        start();
        sampler.execute(task);
    }

    /** The server's history that the feed loads past data from. */
    public IHistory getHistory() {
        return SimHistory.get();
    }

    @Override
    public HighLowManager getHighLowManager(Period period) {
        return highLowManagers.computeIfAbsent(period, HighLowManager::new);
    }

    public IInstrumentManager getInstrumentManager() {
        return instrumentManager;
    }

    /** The notices of the strategy server. */
    @Override
    public JssManager getJssManager() {
        return jssManager;
    }

    /**
     * The subscriptions, bound to the transport client: each change goes to the trading server as a subscription
     * request, and the listeners get the server's results with the last quotes. A manager bound to no client or an
     * offline one keeps the change and reports it as done; the listener of the platform sends the set again on connect.
     */
    public IInstrumentManager getInstrumentManager(TransportClient transportClient) {
        instrumentManager.transport = transportClient;
        return instrumentManager;
    }

    /** The instruments that the feed is subscribed to; the default instrument stays subscribed. */
    private static final class Subscriptions implements IInstrumentManager {
        private final Set<Instrument> subscribed = ConcurrentHashMap.newKeySet();
        private final List<InstrumentListener> listeners = new CopyOnWriteArrayList<>();
        private volatile TransportClient transport;

        Subscriptions() {
            subscribed.add(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
        }

        @Override
        public Set<Instrument> getSubscribedInstruments() {
            return new HashSet<>(subscribed);
        }

        @Override
        public Set<Instrument> getAvailableInstruments() {
            return EnumSet.allOf(Instrument.class);
        }

        @Override
        public void addToSubscribed(Set<Instrument> instruments, boolean lock) {
            subscribed.addAll(instruments);
            request(instruments, true, false, lock);
        }

        @Override
        public void unsubscribe(Set<Instrument> instruments) {
            Set<Instrument> removed = new HashSet<>(instruments);
            removed.remove(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
            subscribed.removeAll(removed);
            request(removed, false, false, false);
        }

        @Override
        public void subscribeToFullDepth(Set<Instrument> instruments) {
            // the full depth of the subscribed ones: it subscribes none, so an instrument just unsubscribed stays so
            Set<Instrument> depth = new HashSet<>(instruments);
            depth.retainAll(subscribed);
            request(depth, true, true, false);
        }

        @Override
        public void addInstrumentListener(InstrumentListener listener) {
            if (listener != null) {
                listeners.add(listener);
                listener.init(getSubscribedInstruments());
            }
        }

        @Override
        public void removeInstrumentListener(InstrumentListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void clear() {
            unsubscribe(getSubscribedInstruments());
        }

        @Override
        public Set<Instrument> findUsedInstrumentsExceptCharts(Set<Instrument> usedByOrdersAndPositions) {
            Set<Instrument> used = new HashSet<>(usedByOrdersAndPositions);
            used.add(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
            return used;
        }

        @Override
        public Set<Instrument> findInstrumentsUsedByCharts(DDSChartsController chartsController) {
            Set<Instrument> used = new HashSet<>();
            if (chartsController != null) {
                for (Integer chartId : chartsController.getChartIds()) {
                    used.addAll(Arrays.asList(chartsController.getInstruments(chartId)));
                }
            }
            return used;
        }

        @Override
        public Set<Instrument> findAllUsedInstruments(Set<Instrument> usedByOrdersAndPositions,
                DDSChartsController chartsController) {
            Set<Instrument> used = findUsedInstrumentsExceptCharts(usedByOrdersAndPositions);
            used.addAll(findInstrumentsUsedByCharts(chartsController));
            return used;
        }

        /** Asks the server; with lock set, waits for its answer before returning. */
        private void request(Set<Instrument> instruments, boolean subscribe, boolean depth, boolean lock) {
            if (instruments.isEmpty()) {
                return;
            }
            TransportClient client = transport;
            if (client == null || !client.isOnline()) {
                Map<Instrument, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> results = new LinkedHashMap<>();
                for (Instrument instrument : instruments) {
                    results.put(instrument, subscribe ? com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult.SUBSCRIBED
                            : com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult.UNSUBSCRIBED);
                }
                fire(results, new ArrayList<>(), lock);
                return;
            }
            InstrumentSubscribeRequestMessage request = new InstrumentSubscribeRequestMessage();
            for (Instrument instrument : instruments) {
                request.getInstruments().add(instrument.getName());
            }
            request.setSubscribe(subscribe);
            request.setFullDepth(depth);
            RequestListenableFuture future = client.sendRequestAsync(request);
            Runnable answered = () -> {
                try {
                    InstrumentSubscribeResponseMessage response = (InstrumentSubscribeResponseMessage) future.get();
                    Map<Instrument, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> results = new LinkedHashMap<>();
                    for (Map.Entry<String, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> entry
                            : response.getResults().entrySet()) {
                        Instrument instrument = Instrument.fromString(entry.getKey());
                        if (instrument != null) {
                            results.put(instrument, entry.getValue());
                        }
                    }
                    fire(results, response.getLastTicks(), lock);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                }
            };
            if (lock) {
                answered.run();
            } else {
                future.addListener(answered, Runnable::run);
            }
        }

        private void fire(Map<Instrument, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> results,
                Collection<CurrencyMarket> lastTicks, boolean lock) {
            Map<Instrument, InstrumentSubscriptionResult> plain = new LinkedHashMap<>();
            for (Map.Entry<Instrument, com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult> entry : results.entrySet()) {
                plain.put(entry.getKey(), InstrumentSubscriptionResult.valueOf(entry.getValue().name()));
            }
            for (InstrumentListener listener : listeners) {
                listener.subscriptionChanged(plain, this, lock);
                listener.subscriptionChanged(results, this, lastTicks, lock);
            }
        }
    }
}
