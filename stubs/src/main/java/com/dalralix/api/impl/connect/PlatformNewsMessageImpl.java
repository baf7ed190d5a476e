// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds3.transport.msg.news.NewsSource;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;

import java.util.Set;

/** A text news story received from the server, as the platform shows it. */
public class PlatformNewsMessageImpl implements INewsMessage {

    private final String text;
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
    private final NewsSource source;

    public PlatformNewsMessageImpl(String text, String copyright, String header, String newsId, long publishTime,
            boolean endOfStory, boolean hot, Set<String> currencies, Set<GeoRegion> geoRegions,
            Set<MarketSector> marketSectors, Set<StockIndex> stockIndicies, NewsSource source) {
        this.text = text;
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
        this.source = source;
    }

    @Override
    public String getId() {
        return newsId;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String getContent() {
        return text;
    }

    @Override
    public long getPublishDate() {
        return publishTime;
    }

    /** A received story is always added to those shown. */
    @Override
    public Action getAction() {
        return Action.INSERT;
    }

    public boolean isHot() {
        return hot;
    }

    @Override
    public String toString() {
        return source + " #" + newsId + " " + header + (endOfStory ? " (end)" : "") + " " + currencies + " " + geoRegions
                + " " + marketSectors + " " + stockIndicies + (copyright == null ? "" : " (c) " + copyright);
    }
}
