// Stand-in for the trading API's indicator context (outside code): the history, feed and messages an indicator works with.
package com.dalralix.api.impl;

import com.dalralix.api.feed.FeedDescriptor;

public class IndicatorContext {
    private final History history;
    private final Object notificationUtils;
    private final FeedDescriptor feedDescriptor;

    public IndicatorContext(History history, Object notificationUtils, FeedDescriptor feedDescriptor) {
        this.history = history;
        this.notificationUtils = notificationUtils;
        this.feedDescriptor = feedDescriptor;
    }

    /** The feed the indicator is calculated on, or null when it follows its chart's. */
    public FeedDescriptor getFeedDescriptor() {
        return feedDescriptor;
    }
}
