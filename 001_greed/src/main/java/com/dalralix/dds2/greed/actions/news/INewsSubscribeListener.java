/*
 * Callback that takes a subscription state; WebinarManager stores it as its subscribed flag.
 */
package com.dalralix.dds2.greed.actions.news;

public interface INewsSubscribeListener {
	void subscriptionChanged(boolean subscribed);
}
