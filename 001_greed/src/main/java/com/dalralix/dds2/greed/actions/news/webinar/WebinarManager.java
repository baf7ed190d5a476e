/*
 * Shows webinar news stories as dialogs and keeps the webinar subscription in line with the user's
 * setting. init registers this object as the subscription listener for the filter's sources, so
 * subscriptionChanged keeps the SUBSCRIBED flag current. The dialog and both subscribe methods
 * check that flag. init and setting changes do not subscribe directly; they publish events through
 * GreedContext. subscribe and unsubscribe send requests to the news subscribe manager with the
 * shared filter.
 */
package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialogManager;
import com.dalralix.dds2.greed.gui.component.webinar.WebinarNewsFilter;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebinarManager implements IWebinarManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebinarManager.class);

	/**
	 * Starts false and changes only through subscriptionChanged, not when a request is sent.
	 */
	private final AtomicBoolean SUBSCRIBED = new AtomicBoolean();
	private final WebinarNewsFilter filter = new WebinarNewsFilter();

	public void init() {
		INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
		if(newsSubscribeManager != null) {
			newsSubscribeManager.addSubscribeListener(filter.getNewsSources(), this);
		}

		// The listener is registered first, so the state change that follows a published subscribe
		// event can reach this object.
		if(isShowWebinarNotifications() && !isSubscribed()) {
			subscribeLater();
		}
	}
	
	public void showWebinarNotificationDialog(final NewsStoryMessage webinarMessage) {
		// All three checks must pass, and the dialog is then shown on the Swing event thread.
		if(isWebinarNotificationAccessible() && isSubscribed() && isShowWebinarNotifications()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					LayerDialogManager.showWebinarDialog((ClientForm) GreedContext.get("clientGui"), webinarMessage);
				}
			});
		}
	}

	public void saveWebinarNotificationsEnabledSetting(boolean showWebinarNotifications) {
		if(isWebinarNotificationAccessible()) {
			Boolean previousShowWebinarNotifications = isShowWebinarNotifications();
			// Only a real change publishes the settings event and switches the subscription. For
			// example, passing true while the setting is already true does nothing.
			if(previousShowWebinarNotifications != showWebinarNotifications) {
				WebinarNotificationSettingsChangeAction webinarNotificationSettingsChangeAction =
						new WebinarNotificationSettingsChangeAction(String.format("Subscribe on webinars: %s", showWebinarNotifications), showWebinarNotifications);
				GreedContext.publishEvent(webinarNotificationSettingsChangeAction);

				if(showWebinarNotifications && !isSubscribed()) {
					subscribeLater();
				} else if(!showWebinarNotifications && isSubscribed()) {
					unsubscribeLater();
				}
			}
		}
	}

	public boolean isShowWebinarNotifications() {
		return GreedContext.isShowWebinarNotification();
	}

	public boolean isWebinarNotificationAccessible() {
		return GreedContext.isDalralixPlatform();
	}

	public boolean isSubscribed() {
		return SUBSCRIBED.get();
	}

	public void subscriptionChanged(boolean subscribed) {
		SUBSCRIBED.set(subscribed);
	}

	public void subscribe() {
		// The flag read here comes from the listener callback, so it reflects the last state
		// reported, not a request still in flight.
		if(!isSubscribed()) {
			sendSubscribeRequest();
		}
	}

	public void unsubscribe() {
		if(isSubscribed()) {
			sendUnsubscribeRequest();
		}
	}

	private void subscribeLater() {
		GreedContext.publishEvent(new SubscribeWebinarActionEvent());
	}

	public void unsubscribeLater() {
		GreedContext.publishEvent(new UnsubscribeWebinarActionEvent());
	}

	private void sendSubscribeRequest() {
		INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
		// Without a news subscribe manager, no request is sent and nothing else happens.
		if(newsSubscribeManager != null) {
			newsSubscribeManager.subscribe(filter);
		}
	}

	private void sendUnsubscribeRequest() {
		INewsSubscribeManager newsSubscribeManager = GreedContext.getNewsSubscribeManager();
		if(newsSubscribeManager != null) {
			newsSubscribeManager.unsubscribe(filter);
		}
	}
}
