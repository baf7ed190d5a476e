package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscriptionActionEvent;

/**
 * Unsubscribes the webinar manager from webinar notices.
 */
public class UnsubscribeWebinarActionEvent extends AppActionEvent implements INewsSubscriptionActionEvent {

    private static final long serialVersionUID = 1L;

    public UnsubscribeWebinarActionEvent() {
        super(GreedContext.getInstance(), false, false);
    }

    @Override
    public void doAction() {
        IWebinarManager webinarManager = GreedContext.getWebinarManager();
        if (webinarManager != null) {
            webinarManager.unsubscribe();
        }
    }
}
