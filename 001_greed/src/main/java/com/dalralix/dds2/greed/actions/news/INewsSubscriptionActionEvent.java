package com.dalralix.dds2.greed.actions.news;

/**
 * Marks the events that subscribe to or unsubscribe from a news source.
 */
public interface INewsSubscriptionActionEvent {
}
