// Stand-in for the charts library's high/low manager (outside code): the high and low of one period per instrument.
package com.dalralix.charts.data.datacache.hl;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, per instrument, the ask and bid candles of the running period and of the one before, from the ticks it is
 * handed, and tells the listeners of that instrument after each tick.
 */
public class HighLowManager {
    private final Period period;
    private final Map<Instrument, List<ICommonHighLowListener>> listeners = new ConcurrentHashMap<>();
    private final Map<Instrument, double[]> candles = new ConcurrentHashMap<>();

    public HighLowManager(Period period) {
        this.period = period;
    }

    public void addHighLowListener(Instrument instrument, ICommonHighLowListener listener) {
        listeners.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeHighLowListener(ICommonHighLowListener listener) {
        for (List<ICommonHighLowListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** Takes one tick: rolls the candles over at a period boundary, then tells the listeners. */
    public void onTick(Instrument instrument, ITick tick) {
        long start = period.getInterval() <= 0 ? tick.getTime() : tick.getTime() - tick.getTime() % period.getInterval();
        // start, ask o/h/l/c, bid o/h/l/c, then the previous ask and bid o/h/l/c
        double[] c = candles.get(instrument);
        if (c == null || c[0] != start) {
            double[] next = new double[17];
            next[0] = start;
            if (c != null) {
                System.arraycopy(c, 1, next, 9, 8);
            } else {
                fill(next, 9, tick.getAsk());
                fill(next, 13, tick.getBid());
            }
            fill(next, 1, tick.getAsk());
            fill(next, 5, tick.getBid());
            c = next;
            candles.put(instrument, c);
        }
        update(c, 1, tick.getAsk());
        update(c, 5, tick.getBid());
        HighLowInfo info = new HighLowInfo(instrument, candle(c, 1), candle(c, 5), candle(c, 9), candle(c, 13));
        for (ICommonHighLowListener listener : listeners.getOrDefault(instrument, List.of())) {
            listener.highLowInfoUpdated(info);
        }
    }

    private static void fill(double[] c, int at, double price) {
        c[at] = c[at + 1] = c[at + 2] = c[at + 3] = price;
    }

    private static void update(double[] c, int at, double price) {
        c[at + 1] = Math.max(c[at + 1], price);
        c[at + 2] = Math.min(c[at + 2], price);
        c[at + 3] = price;
    }

    private static HighLowInfo.Candle candle(double[] c, int at) {
        return new HighLowInfo.Candle(c[at], c[at + 1], c[at + 2], c[at + 3]);
    }
}
