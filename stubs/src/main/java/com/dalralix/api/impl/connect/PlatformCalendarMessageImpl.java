// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

import com.dalralix.api.ICalendarMessage;
import com.dalralix.dds3.transport.msg.news.CalendarEvent;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** An economic calendar entry received from the server, as the platform shows it. */
public class PlatformCalendarMessageImpl implements ICalendarMessage {

    private final CalendarEvent calendarEvent;
    private final String copyright;
    private final String header;
    private final String newsId;
    private final long publishTime;
    private final boolean endOfStory;
    private final boolean hot;
    private final Set<String> currencies;
    private final Set<GeoRegion> geoRegions;
    private final Set<MarketSector> marketSectors;
    private final Set<StockIndex> stockIndicies;

    public PlatformCalendarMessageImpl(CalendarEvent calendarEvent, String copyright, String header, String newsId,
            long publishTime, boolean endOfStory, boolean hot, Set<String> currencies, Set<GeoRegion> geoRegions,
            Set<MarketSector> marketSectors, Set<StockIndex> stockIndicies) {
        this.calendarEvent = calendarEvent;
        this.copyright = copyright;
        this.header = header;
        this.newsId = newsId;
        this.publishTime = publishTime;
        this.endOfStory = endOfStory;
        this.hot = hot;
        this.currencies = currencies;
        this.geoRegions = geoRegions;
        this.marketSectors = marketSectors;
        this.stockIndicies = stockIndicies;
    }

    @Override
    public String getId() {
        return newsId;
    }

    @Override
    public String getHeader() {
        return header;
    }

    /** A calendar entry has no story text. */
    @Override
    public String getContent() {
        return null;
    }

    @Override
    public long getPublishDate() {
        return publishTime;
    }

    /** A message without an event, or one that closes the story, marks the end of a load; any other is added. */
    @Override
    public Action getAction() {
        return calendarEvent == null || endOfStory ? null : Action.INSERT;
    }

    @Override
    public String getCountry() {
        return calendarEvent == null ? null : calendarEvent.getCountry();
    }

    /** The event's time; the publish time when the event has none. */
    @Override
    public long getEventDate() {
        return calendarEvent == null || calendarEvent.getEventTime() == 0 ? publishTime : calendarEvent.getEventTime();
    }

    @Override
    public String getEventURL() {
        return calendarEvent == null ? null : calendarEvent.getEventUrl();
    }

    @Override
    public List<Detail> getDetails() {
        List<Detail> details = new ArrayList<>();
        if (calendarEvent != null && calendarEvent.getDetails() != null) {
            for (final CalendarEvent.Detail detail : calendarEvent.getDetails()) {
                details.add(new Detail() {
                    @Override
                    public String getDescription() {
                        return detail.getDescription();
                    }

                    @Override
                    public String getActual() {
                        return detail.getActual();
                    }

                    @Override
                    public String getExpected() {
                        return detail.getExpected();
                    }

                    @Override
                    public String getPrevious() {
                        return detail.getPrevious();
                    }
                });
            }
        }
        return details;
    }

    @Override
    public String toString() {
        return "calendar #" + newsId + " " + header + (hot ? " (hot)" : "") + (endOfStory ? " (end)" : "") + " "
                + currencies + " " + geoRegions + " " + marketSectors + " " + stockIndicies
                + (copyright == null ? "" : " (c) " + copyright);
    }
}
