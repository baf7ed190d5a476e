// Stand-in for the transport message library (outside code): subscribes to or unsubscribes from news sources, with filters; from Long.MIN_VALUE means online.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.types.EventCategory;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;

import java.util.Set;

public class NewsSubscribeRequest extends FxNewsFilter {
    private static final long serialVersionUID = 1L;

    private SubscribeRequestType requestType;
    private Set<NewsSource> sources;
    private Set<GeoRegion> geoRegions;
    private Set<MarketSector> marketSectors;
    private Set<StockIndex> indicies;
    private Set<String> currencies;
    private Set<EventCategory> eventCategories;
    private long from;
    private long to;
    private CalendarType calendarType;

    public SubscribeRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(SubscribeRequestType requestType) {
        this.requestType = requestType;
    }

    public Set<NewsSource> getSources() {
        return sources;
    }

    public void setSources(Set<NewsSource> sources) {
        this.sources = sources;
    }

    public Set<GeoRegion> getGeoRegions() {
        return geoRegions;
    }

    public void setGeoRegions(Set<GeoRegion> geoRegions) {
        this.geoRegions = geoRegions;
    }

    public void setMarketSectors(Set<MarketSector> marketSectors) {
        this.marketSectors = marketSectors;
    }

    public void setIndicies(Set<StockIndex> indicies) {
        this.indicies = indicies;
    }

    public void setCurrencies(Set<String> currencies) {
        this.currencies = currencies;
    }

    public Set<EventCategory> getEventCategories() {
        return eventCategories;
    }

    public void setEventCategories(Set<EventCategory> eventCategories) {
        this.eventCategories = eventCategories;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public CalendarType getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarType calendarType) {
        this.calendarType = calendarType;
    }
}
