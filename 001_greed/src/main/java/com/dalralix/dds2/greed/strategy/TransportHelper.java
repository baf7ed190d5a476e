package com.dalralix.dds2.greed.strategy;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.util.EnumConverter;
import com.dalralix.dds3.transport.msg.news.NewsSource;

import java.util.Set;

/**
 * Turns the trading API's values into the transport's.
 */
public final class TransportHelper {

    private TransportHelper() {
    }

    /** The transport sources of the same names, in a new mutable set; empty for null. */
    public static Set<NewsSource> toTransportSources(Set<INewsFilter.NewsSource> sources) {
        return EnumConverter.convert(sources, NewsSource.class);
    }
}
