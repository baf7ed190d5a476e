package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.charts.data.datacache.FeedDataProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The feed of a historical tester chart. The chart and whoever keeps the feed while the chart is
 * rebuilt register as consumers; the feed counts as stopped once none is left.
 */
public class TesterFeedDataProvider extends FeedDataProvider {

    private final Set<Object> consumers = ConcurrentHashMap.newKeySet();

    public void addHTFeedConsumer(Object consumer) {
        consumers.add(consumer);
    }

    public void removeHTFeedConsumer(Object consumer) {
        consumers.remove(consumer);
    }

    @Override
    public boolean isStopped() {
        return consumers.isEmpty();
    }
}
