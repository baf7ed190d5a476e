// Stand-in for the transport message library (outside code): a news story pushed by the server.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.dds4.transport.msg.types.GeoRegion;
import com.dalralix.dds4.transport.msg.types.MarketSector;
import com.dalralix.dds4.transport.msg.types.StockIndex;

import java.util.Set;

public class NewsStoryMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String newsId;
    private NewsSource newsSource;
    private String header;
    private NewsContent content;
    private long publishDate;
    private String copyright;
    private Set<String> currencies;
    private Set<GeoRegion> geoRegions;
    private Set<MarketSector> marketSectors;
    private Set<StockIndex> indicies;
    private boolean endOfStory;
    private boolean hot;
    private NewsStoryDetails details;
    private String dalralixStoryUrl;
    private String originalStoryUrl;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public NewsSource getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(NewsSource newsSource) {
        this.newsSource = newsSource;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public NewsContent getContent() {
        return content;
    }

    public void setContent(NewsContent content) {
        this.content = content;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public Set<String> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Set<String> currencies) {
        this.currencies = currencies;
    }

    public Set<GeoRegion> getGeoRegions() {
        return geoRegions;
    }

    public void setGeoRegions(Set<GeoRegion> geoRegions) {
        this.geoRegions = geoRegions;
    }

    public Set<MarketSector> getMarketSectors() {
        return marketSectors;
    }

    public Set<StockIndex> getIndicies() {
        return indicies;
    }

    public boolean isEndOfStory() {
        return endOfStory;
    }

    public void setEndOfStory(boolean endOfStory) {
        this.endOfStory = endOfStory;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public NewsStoryDetails getDetails() {
        return details;
    }

    public void setDetails(NewsStoryDetails details) {
        this.details = details;
    }

    public String getDalralixStoryUrl() {
        return dalralixStoryUrl;
    }

    public void setDalralixStoryUrl(String dalralixStoryUrl) {
        this.dalralixStoryUrl = dalralixStoryUrl;
    }

    public String getOriginalStoryUrl() {
        return originalStoryUrl;
    }

    public void setOriginalStoryUrl(String originalStoryUrl) {
        this.originalStoryUrl = originalStoryUrl;
    }
}
