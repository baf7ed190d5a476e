package com.dalralix.dds2.greed.actions.news.webinar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;

/**
 * Hands a notice of a coming webinar to the webinar manager, which shows it when notices are on.
 */
public class ShowWebinarNotificationActionEvent extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private final NewsStoryMessage webinarMessage;

    public ShowWebinarNotificationActionEvent(Object source, NewsStoryMessage webinarMessage) {
        super(source, false, false);
        this.webinarMessage = webinarMessage;
    }

    @Override
    public void doAction() {
        IWebinarManager webinarManager = GreedContext.getWebinarManager();
        if (webinarManager != null) {
            webinarManager.showWebinarNotificationDialog(webinarMessage);
        }
    }
}
