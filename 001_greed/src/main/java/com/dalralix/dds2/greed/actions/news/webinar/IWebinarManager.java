/*
 * Contract for webinar notifications: setup, showing a story in a dialog, saving the on/off
 * setting, access and subscription checks, and subscribing. It also receives subscription state
 * changes as a listener.
 */
package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.actions.news.INewsSubscribeListener;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;

public interface IWebinarManager extends INewsSubscribeListener {
	void init();

	void showWebinarNotificationDialog(NewsStoryMessage webinarMessage);

	void saveWebinarNotificationsEnabledSetting(boolean showWebinarNotifications);

	boolean isShowWebinarNotifications();

	boolean isWebinarNotificationAccessible();

	boolean isSubscribed();

	void subscribe();

	void unsubscribe();
}
