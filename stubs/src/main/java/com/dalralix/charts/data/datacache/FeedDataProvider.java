// Stand-in for the charts library's feed data provider (outside code): ticks sampled from the trading server stand-in.
package com.dalralix.charts.data.datacache;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.charts.data.datacache.hl.HighLowManager;
import stubs.TradingServer;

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

    public void removeTickListener(BiConsumer<Instrument, ITick> listener) {
        tickListeners.remove(listener);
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

    @Override
    public HighLowManager getHighLowManager(Period period) {
        return highLowManagers.computeIfAbsent(period, HighLowManager::new);
    }

    @Override
    public IInstrumentManager getInstrumentManager() {
        return instrumentManager;
    }

    /** The instruments that the feed is subscribed to; the default instrument stays subscribed. */
    private static final class Subscriptions implements IInstrumentManager {
        private final Set<Instrument> subscribed = ConcurrentHashMap.newKeySet();
        private final List<InstrumentListener> listeners = new CopyOnWriteArrayList<>();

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
            fire(instruments, InstrumentSubscriptionResult.SUBSCRIBED, lock);
        }

        @Override
        public void unsubscribe(Set<Instrument> instruments) {
            Set<Instrument> removed = new HashSet<>(instruments);
            removed.remove(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
            subscribed.removeAll(removed);
            fire(removed, InstrumentSubscriptionResult.UNSUBSCRIBED, false);
        }

        @Override
        public void subscribeToFullDepth(Set<Instrument> instruments) {
            addToSubscribed(instruments, false);
        }

        @Override
        public void addInstrumentListener(InstrumentListener listener) {
            listeners.add(listener);
            listener.init(getSubscribedInstruments());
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

        private void fire(Set<Instrument> instruments, InstrumentSubscriptionResult result, boolean lock) {
            Map<Instrument, InstrumentSubscriptionResult> results = new LinkedHashMap<>();
            for (Instrument instrument : instruments) {
                results.put(instrument, result);
            }
            for (InstrumentListener listener : listeners) {
                listener.subscriptionChanged(results, this, lock);
            }
        }
    }
}
