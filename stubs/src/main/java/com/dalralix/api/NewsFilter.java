// Stand-in for the trading API of the platform (outside code): a news filter: sources, countries, sectors, indices, currencies, keywords and time frame.
package com.dalralix.api;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class NewsFilter implements INewsFilter, Serializable {

    private static final long serialVersionUID = 1L;

    /** Day-based bounds are wall-clock days held as UTC instants; this prints them that way. */
    protected static final DateFormat DATE_FORMAT = utcFormat();

    /** A span of news to show; day-based ones count in calendar days. */
    public interface ITimeFrame {
        TimeUnit getTimeUnit();
    }

    public enum TimeFrame implements ITimeFrame {
        ONLINE(null, 0),
        LAST_10_MINUTES(TimeUnit.MINUTES, 10),
        LAST_30_MINUTES(TimeUnit.MINUTES, 30),
        LAST_HOUR(TimeUnit.HOURS, 1),
        TODAY(TimeUnit.DAYS, 1),
        SPECIFIC_DATE(TimeUnit.DAYS, 1);

        private final TimeUnit timeUnit;
        private final int units;

        TimeFrame(TimeUnit timeUnit, int units) {
            this.timeUnit = timeUnit;
            this.units = units;
        }

        @Override
        public TimeUnit getTimeUnit() {
            return timeUnit;
        }
    }

    protected ITimeFrame timeFrame = TimeFrame.ONLINE;
    private final Set<NewsSource> newsSources = EnumSet.noneOf(NewsSource.class);
    private final Set<Country> countries = EnumSet.noneOf(Country.class);
    private final Set<MarketSector> marketSectors = EnumSet.noneOf(MarketSector.class);
    private final Set<StockIndex> stockIndicies = EnumSet.noneOf(StockIndex.class);
    private final Set<ICurrency> currencies = new LinkedHashSet<>();
    private final Set<EventCategory> eventCategories = EnumSet.noneOf(EventCategory.class);
    private final Set<String> keywords = new LinkedHashSet<>();
    private boolean onlyHot;
    /** The chosen day of SPECIFIC_DATE, a UTC midnight. */
    private Date from;

    public NewsFilter() {
    }

    public NewsFilter(NewsFilter source) {
        timeFrame = source.timeFrame;
        newsSources.addAll(source.newsSources);
        countries.addAll(source.countries);
        marketSectors.addAll(source.marketSectors);
        stockIndicies.addAll(source.stockIndicies);
        currencies.addAll(source.currencies);
        eventCategories.addAll(source.eventCategories);
        keywords.addAll(source.keywords);
        onlyHot = source.onlyHot;
        from = source.from == null ? null : new Date(source.from.getTime());
    }

    private static DateFormat utcFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public ITimeFrame getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(ITimeFrame timeFrame) {
        this.timeFrame = timeFrame;
    }

    /** Sets the chosen day of SPECIFIC_DATE (a UTC midnight). */
    public void setFrom(Date from) {
        this.from = from;
    }

    /** The sets below are the filter's own: changes to them change the filter. */
    @Override
    public Set<NewsSource> getNewsSources() {
        return newsSources;
    }

    @Override
    public Set<Country> getCountries() {
        return countries;
    }

    @Override
    public Set<MarketSector> getMarketSectors() {
        return marketSectors;
    }

    @Override
    public Set<StockIndex> getStockIndicies() {
        return stockIndicies;
    }

    @Override
    public Set<ICurrency> getCurrencies() {
        return currencies;
    }

    @Override
    public Set<EventCategory> getEventCategories() {
        return eventCategories;
    }

    @Override
    public Set<String> getKeywords() {
        return keywords;
    }

    @Override
    public boolean isOnlyHot() {
        return onlyHot;
    }

    /**
     * ONLINE has no start. The minute and hour frames start that long before now, so the start moves
     * with the clock; TODAY starts at today's midnight (UTC wall clock), SPECIFIC_DATE at the chosen day.
     */
    @Override
    public Date getFrom() {
        if (!(timeFrame instanceof TimeFrame) || timeFrame == TimeFrame.ONLINE) {
            return null;
        }
        TimeFrame frame = (TimeFrame) timeFrame;
        long now = System.currentTimeMillis();
        switch (frame) {
            case TODAY:
                return new Date(now - now % TimeUnit.DAYS.toMillis(1));
            case SPECIFIC_DATE:
                return from;
            default:
                return new Date(now - frame.timeUnit.toMillis(frame.units));
        }
    }

    /** Only SPECIFIC_DATE ends: at the end of the chosen day. The other frames run up to now. */
    @Override
    public Date getTo() {
        if (timeFrame == TimeFrame.SPECIFIC_DATE && from != null) {
            return new Date(from.getTime() + TimeUnit.DAYS.toMillis(1) - 1);
        }
        return null;
    }

    /** A news filter asks for no calendar kind. */
    @Override
    public Type getType() {
        return null;
    }
}
