/*
 * Mutable, chainable holder for a historical news query. Each with* method stores its argument and
 * returns the same instance, and the getters read the values back. The constructor is
 * package-private, so only code in this package can create one. Values are stored as given, with
 * no copying or checks.
 */
package com.dalralix.dds2.greed.actions.news;

import java.util.Set;

public class HistoricalNewsRequestParameters {
    private Set<String> languages;
    private Set<String> keywords;
    private String lastKnownNewsId;
    private String newsId;
    /**
     * Defaults to 20 when withCount is never called, while from and to stay 0 and the sets and ids
     * stay null.
     */
    private int count = 20;
    private long from;
    private long to;

    HistoricalNewsRequestParameters() {
    }

    public HistoricalNewsRequestParameters withLanguages(Set<String> languages) {
        this.languages = languages;
        return this;
    }

    public HistoricalNewsRequestParameters withKeywords(Set<String> keywords) {
        this.keywords = keywords;
        return this;
    }
    
    public HistoricalNewsRequestParameters withLastKnownNewsId(String lastKnownNewsId) {
        this.lastKnownNewsId = lastKnownNewsId;
        return this;
    }
    
    /**
     * Both bounds are set together and taken as given, so from is not checked against to.
     */
    public HistoricalNewsRequestParameters withInterval(long from, long to) {
        this.from = from;
        this.to = to;
        return this;
    }
    
    public HistoricalNewsRequestParameters withCount(int count) {
        this.count = count;
        return this;
    }
    
    public HistoricalNewsRequestParameters withNewsId(String newsId) {
        this.newsId = newsId;
        return this;
    }
    
    public Set<String> getLanguages() {
        return languages;
    }
    
    public Set<String> getKeywords() {
        return keywords;
    }
    
    public String getLastKnownNewsId() {
        return lastKnownNewsId;
    }
    
    public int getCount() {
        return count;
    }
    
    public long getFrom() {
        return from;
    }
    
    public long getTo() {
        return to;
    }
    
    public String getNewsId() {
        return newsId;
    }

    @Override
    public String toString() {
        return "HistoricalNewsRequestParameters [languages=" + languages + ", keywords=" + keywords + ", lastKnownNewsId=" + lastKnownNewsId + ", newsId=" + newsId + ", count=" + count
                + ", from=" + from + ", to=" + to + "]";
    }
}
