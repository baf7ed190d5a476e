/*
 * Publishing this event subscribes the registered webinar manager on a worker thread, with no GUI
 * step.
 */
package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscriptionActionEvent;

/**
 * Subscribes the webinar manager to webinar notices.
 */
public class SubscribeWebinarActionEvent extends AppActionEvent implements INewsSubscriptionActionEvent {

    private static final long serialVersionUID = 1L;

    public SubscribeWebinarActionEvent() {
        super(GreedContext.getInstance(), false, false);
    }

    @Override
    public void doAction() {
        IWebinarManager webinarManager = GreedContext.getWebinarManager();
        // With no webinar manager registered in GreedContext yet, as before NewsServices.register
        // has run, the event does nothing.
        if (webinarManager != null) {
            webinarManager.subscribe();
        }
    }
}
