// Stand-in for the trading server's history: its past quotes, and the bars and price-aggregated data made from them.
package stubs;

import com.dalralix.api.DataType;
import com.dalralix.api.IBar;
import com.dalralix.api.IHistory;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Past quotes come every 10 seconds from Monday to Friday (UTC) up to the trading server's first quote of the instrument
 * (or up to now): each day the bid starts near the instrument's start price and walks by half pips, seeded by
 * -Dtrading.seed, the instrument and the day, so the same range always gives the same quotes. The ask is one pip above.
 * Since that first quote they are the quotes that the server sent. Time bars group the quotes by their period, tick
 * bars by count, range bars and renko bricks by the price move; point-and-figure columns, line-break lines and kagi
 * lines follow the quotes' prices.
 */
public final class SimHistory implements IHistory {
    /**
     * getFeedData takes its input from quotes, which walks each weekday with its own seeded Random
     * up to the server's walkEnd and then appends the quotes the server sent in the range. Ticks
     * come back as they are, and a time bar ends whenever barStart changes. Tick, range and renko
     * bars share one loop, whose full test opens the next bar; the last, unfinished renko brick is
     * dropped. Point-and-figure, line-break and kagi have their own builders, which use a one-pip
     * box or amount when no price range is given and three when no reversal amount or lookback is
     * given. Element keeps Bar's prices, but its add only counts volume, end time and quotes.
     */
    private static final SimHistory INSTANCE = new SimHistory();
    private static final long STEP = 10_000L;
    static final long DAY = 24 * 60 * 60 * 1000L;

    private SimHistory() {
    }

    public static SimHistory get() {
        return INSTANCE;
    }

    @Override
    public ITick getLastTick(Instrument instrument) {
        return TradingServer.get().lastTick(instrument);
    }

    @Override
    public List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) {
        return new ArrayList<>(TradingServer.get().closedOrders(instrument, from, to));
    }

    @Override
    public void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) {
        for (IOrder order : getOrdersHistory(instrument, from, to)) {
            ordersListener.newOrder(instrument, order);
        }
        progressListener.loadingFinished(true, from, to, to);
    }

    @Override
    public List<ITimedData> getFeedData(IFeedDescriptor descriptor, long from, long to) throws JFException {
        if (from > to) {
            throw new JFException("From " + from + " is after to " + to);
        }
        List<Quote> quotes = quotes(descriptor.getInstrument(), from, to);
        OfferSide side = descriptor.getOfferSide() == null ? OfferSide.BID : descriptor.getOfferSide();
        DataType type = descriptor.getDataType();
        List<ITimedData> data = new ArrayList<>();
        if (type == DataType.TICKS) {
            data.addAll(quotes);
        } else if (type == DataType.TIME_PERIOD_AGGREGATION) {
            Bar bar = null;
            for (Quote quote : quotes) {
                long start = barStart(descriptor.getPeriod(), quote.time);
                if (bar == null || bar.time != start) {
                    bar = new Bar(start);
                    data.add(bar);
                }
                bar.add(quote, side);
            }
        } else if (type == DataType.TICK_BAR || type == DataType.PRICE_RANGE_AGGREGATION || type == DataType.RENKO) {
            double range = descriptor.getPriceRange() == null ? 0
                    : descriptor.getPriceRange().getPipCount() * descriptor.getInstrument().getPipValue();
            int size = descriptor.getTickBarSize() == null ? 0 : descriptor.getTickBarSize().getSize();
            Bar bar = null;
            int count = 0;
            for (Quote quote : quotes) {
                double price = quote.price(side);
                boolean full;
                if (type == DataType.TICK_BAR) {
                    full = bar != null && count == size;
                } else if (type == DataType.PRICE_RANGE_AGGREGATION) {
                    full = bar != null && Math.max(bar.high, price) - Math.min(bar.low, price) > range + 1e-9;
                } else {
                    full = bar != null && Math.abs(price - bar.open) >= range - 1e-9;
                }
                if (bar == null || full) {
                    double open = price;
                    if (bar != null && type == DataType.RENKO) {
                        bar.close = bar.open + Math.signum(price - bar.open) * range;
                        bar.high = Math.max(bar.open, bar.close);
                        bar.low = Math.min(bar.open, bar.close);
                        open = bar.close;
                    }
                    bar = new Bar(quote.time);
                    bar.open = open;
                    bar.high = open;
                    bar.low = open;
                    data.add(bar);
                    count = 0;
                }
                bar.add(quote, side);
                count++;
            }
            if (type == DataType.RENKO && !data.isEmpty()) {
                data.remove(data.size() - 1);
            }
        } else {
            double range = descriptor.getPriceRange() == null ? descriptor.getInstrument().getPipValue()
                    : descriptor.getPriceRange().getPipCount() * descriptor.getInstrument().getPipValue();
            if (type == DataType.POINT_AND_FIGURE) {
                data.addAll(pointAndFigure(quotes, side, range,
                        descriptor.getReversalAmount() == null ? 3 : descriptor.getReversalAmount().getAmount()));
            } else if (type == DataType.LINE_BREAK) {
                data.addAll(lineBreak(quotes, side,
                        descriptor.getLineBreakLookback() == null ? 3 : descriptor.getLineBreakLookback().getNumOfLines()));
            } else {
                data.addAll(kagi(quotes, side, range));
            }
        }
        return data;
    }

    /** Columns of boxes: a column grows by whole boxes and turns when the price goes back by reversal boxes. */
    private static List<Element> pointAndFigure(List<Quote> quotes, OfferSide side, double box, int reversal) {
        List<Element> columns = new ArrayList<>();
        Element column = null;
        for (Quote quote : quotes) {
            double price = quote.price(side);
            if (column == null) {
                column = new Element(quote, price);
                columns.add(column);
            } else if (column.rising != Boolean.FALSE && price >= column.high + box - 1e-9) {
                column.rising = true;
                column.high += Math.floor((price - column.high) / box + 1e-9) * box;
                column.close = column.high;
            } else if (column.rising != Boolean.TRUE && price <= column.low - box + 1e-9) {
                column.rising = false;
                column.low -= Math.floor((column.low - price) / box + 1e-9) * box;
                column.close = column.low;
            } else if (column.rising != null && Math.abs(price - column.close) >= reversal * box - 1e-9) {
                double open = column.close + (column.rising ? -box : box);
                column = new Element(quote, open);
                column.rising = !columns.get(columns.size() - 1).rising;
                column.close = open + (column.rising ? 1 : -1) * Math.floor(Math.abs(price - open) / box + 1e-9) * box;
                column.high = Math.max(open, column.close);
                column.low = Math.min(open, column.close);
                columns.add(column);
            }
            column.add(quote, side);
        }
        if (!columns.isEmpty() && columns.get(0).rising == null) {
            columns.remove(0);
        }
        return columns;
    }

    /** A new line when the price passes the last line's close; a turn only past the extreme of the last lines. */
    private static List<Element> lineBreak(List<Quote> quotes, OfferSide side, int lookback) {
        List<Element> lines = new ArrayList<>();
        Double base = null;
        for (Quote quote : quotes) {
            double price = quote.price(side);
            Element last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
            if (base == null) {
                base = price;
                continue;
            }
            Boolean rising = null;
            double open = 0;
            if (last == null) {
                rising = price == base ? null : price > base;
                open = base;
            } else if (last.rising ? price > last.close : price < last.close) {
                rising = last.rising;
                open = last.close;
            } else if (last.rising ? price < last.turnaroundPrice : price > last.turnaroundPrice) {
                rising = !last.rising;
                open = last.open;
            }
            if (rising != null) {
                Element line = new Element(quote, open);
                line.rising = rising;
                line.close = price;
                line.high = Math.max(open, price);
                line.low = Math.min(open, price);
                lines.add(line);
                double turnaround = rising ? line.low : line.high;
                for (int i = Math.max(0, lines.size() - lookback); i < lines.size(); i++) {
                    turnaround = rising ? Math.min(turnaround, lines.get(i).low) : Math.max(turnaround, lines.get(i).high);
                }
                line.turnaroundPrice = turnaround;
                line.wickPrice = price;
                last = line;
            }
            if (last != null) {
                last.wickPrice = last.rising ? Math.min(last.wickPrice, price) : Math.max(last.wickPrice, price);
                last.add(quote, side);
            }
        }
        return lines;
    }

    /** A line goes on with the price and turns when it comes back by the amount; yang is above the last shoulder. */
    private static List<Element> kagi(List<Quote> quotes, OfferSide side, double amount) {
        List<Element> lines = new ArrayList<>();
        Element line = null;
        for (Quote quote : quotes) {
            double price = quote.price(side);
            if (line == null) {
                line = new Element(quote, price);
                lines.add(line);
            } else if (line.rising == null ? Math.abs(price - line.open) >= amount - 1e-9
                    : line.rising ? price < line.close - amount + 1e-9 : price > line.close + amount - 1e-9) {
                if (line.rising != null) {
                    Element previous = line;
                    line = new Element(quote, previous.close);
                    lines.add(line);
                }
                line.rising = price > line.open;
            }
            if (line.rising != null && (line.rising ? price > line.close : price < line.close)) {
                line.close = price;
            }
            line.high = Math.max(line.open, line.close);
            line.low = Math.min(line.open, line.close);
            line.turnaroundPrice = line.rising == null ? line.open : line.close + (line.rising ? -amount : amount);
            line.add(quote, side);
        }
        if (!lines.isEmpty() && lines.get(lines.size() - 1).rising == null) {
            lines.remove(lines.size() - 1);
        }
        double shoulder = Double.NaN;
        double waist = Double.NaN;
        for (Element kagi : lines) {
            double level = kagi.rising ? shoulder : waist;
            double[] whole = {kagi.low, kagi.high};
            if (Double.isNaN(level) || level >= kagi.high || level <= kagi.low) {
                boolean yang = !Double.isNaN(level) && (kagi.rising ? level <= kagi.low : level >= kagi.high)
                        || Double.isNaN(level) && !kagi.rising;
                kagi.yangSpan = yang ? whole : null;
                kagi.yinSpan = yang ? null : whole;
            } else {
                kagi.yinSpan = new double[] {kagi.low, level};
                kagi.yangSpan = new double[] {level, kagi.high};
            }
            if (kagi.rising) {
                shoulder = kagi.close;
            } else {
                waist = kagi.close;
            }
        }
        return lines;
    }

    /** The start of the bar of the period that holds time: days and longer in the period's zone (UTC if none). */
    static long barStart(Period period, long time) {
        if (period.getUnit() == null || period.getUnit().compareTo(Unit.Day) < 0) {
            return time - Math.floorMod(time, period.getInterval());
        }
        JFTimeZone zone = period.getJFTimeZone() == null ? JFTimeZone.UTC : period.getJFTimeZone();
        Calendar calendar = Calendar.getInstance(zone.getTimeZone());
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (period.getUnit() == Unit.Week) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (period.getUnit() == Unit.Month) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (period.getUnit() == Unit.Year) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /** The quotes from from to to, both included, up to now. */
    static List<Quote> quotes(Instrument instrument, long from, long to) {
        List<Quote> quotes = new ArrayList<>();
        long walkEnd = TradingServer.get().walkEnd(instrument);
        List<Quote> sent = TradingServer.get().sentQuotes(instrument, from, to);
        to = Math.min(to, walkEnd);
        double scale = Math.pow(10, instrument.getPipScale() + 1);
        long seed = Long.getLong("trading.seed", 1L);
        for (long day = Math.floorDiv(from, DAY); day <= Math.floorDiv(to, DAY); day++) {
            Calendar calendar = Calendar.getInstance(JFTimeZone.UTC.getTimeZone());
            calendar.setTimeInMillis(day * DAY);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
                continue;
            }
            Random random = new Random(seed * 1_000_003L + instrument.ordinal() * 7_919L + day);
            double bid = TradingServer.startPrice(instrument) * (1 + random.nextGaussian() / 200);
            for (long time = day * DAY; time < (day + 1) * DAY && time <= to; time += STEP) {
                bid += instrument.getPipValue() * (random.nextInt(5) - 2) / 2;
                double askVolume = 0.5 + random.nextInt(30) / 10.0;
                double bidVolume = 0.5 + random.nextInt(30) / 10.0;
                if (time >= from) {
                    double roundedBid = Math.round(bid * scale) / scale;
                    quotes.add(new Quote(time, Math.round((roundedBid + instrument.getPipValue()) * scale) / scale,
                            roundedBid, askVolume, bidVolume));
                }
            }
        }
        quotes.addAll(sent);
        return quotes;
    }

    /** A past quote. */
    static final class Quote implements ITick {
        private final long time;
        private final double ask;
        private final double bid;
        private final double askVolume;
        private final double bidVolume;

        Quote(long time, double ask, double bid, double askVolume, double bidVolume) {
            this.time = time;
            this.ask = ask;
            this.bid = bid;
            this.askVolume = askVolume;
            this.bidVolume = bidVolume;
        }

        public long getTime() { return time; }
        public double getAsk() { return ask; }
        public double getBid() { return bid; }
        public double getAskVolume() { return askVolume; }
        public double getBidVolume() { return bidVolume; }

        double price(OfferSide side) {
            return side == OfferSide.ASK ? ask : bid;
        }
    }

    /** A point-and-figure column, line-break line or kagi line; its volume is that of the quotes it took. */
    private static final class Element extends Bar implements IPointAndFigure, ILineBreak, IKagi {
        private Boolean rising;
        private double turnaroundPrice;
        private double wickPrice;
        private double[] yinSpan;
        private double[] yangSpan;

        Element(Quote quote, double open) {
            super(quote.time);
            this.open = open;
            this.high = open;
            this.low = open;
            this.close = open;
        }

        @Override
        void add(Quote quote, OfferSide side) {
            volume += side == OfferSide.ASK ? quote.askVolume : quote.bidVolume;
            endTime = quote.time;
            count++;
        }

        public Boolean isRising() { return rising; }
        public double getTurnaroundPrice() { return turnaroundPrice; }
        public double getWickPrice() { return wickPrice; }
        public int getFormedElementsCount() { return count; }
        public double[] getYinSpan() { return yinSpan; }
        public double[] getYangSpan() { return yangSpan; }
    }

    /** A bar of one side's prices; its volume is that side's quoted volume. */
    static class Bar implements IBar, IPriceAggregationBar {
        final long time;
        long endTime;
        double open = Double.NaN;
        double high;
        double low;
        double close;
        double volume;
        int count;

        Bar(long time) {
            this.time = time;
        }

        void add(Quote quote, OfferSide side) {
            double price = quote.price(side);
            if (Double.isNaN(open)) {
                open = price;
                high = price;
                low = price;
            }
            high = Math.max(high, price);
            low = Math.min(low, price);
            close = price;
            volume += side == OfferSide.ASK ? quote.askVolume : quote.bidVolume;
            endTime = quote.time;
        }

        public long getTime() { return time; }
        public long getEndTime() { return endTime; }
        public double getOpen() { return open; }
        public double getHigh() { return high; }
        public double getLow() { return low; }
        public double getClose() { return close; }
        public double getVolume() { return volume; }
    }
}
