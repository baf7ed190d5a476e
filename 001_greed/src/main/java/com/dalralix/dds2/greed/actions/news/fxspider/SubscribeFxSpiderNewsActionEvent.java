package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscriptionActionEvent;

/**
 * Renews the market news subscription with the news panel's current filter: an active subscription
 * is ended first, since the subscribe manager skips a source that is already subscribed.
 */
public class SubscribeFxSpiderNewsActionEvent extends AppActionEvent implements INewsSubscriptionActionEvent {

    private static final long serialVersionUID = 1L;

    public SubscribeFxSpiderNewsActionEvent() {
        super(GreedContext.getInstance(), false, false);
    }

    @Override
    public void doAction() {
        IFxSpiderNewsManager fxSpiderNewsManager = GreedContext.getFxspiderNewsManager();
        if (fxSpiderNewsManager != null) {
            fxSpiderNewsManager.unsubscribe(false);
            fxSpiderNewsManager.subscribe();
        }
    }
}
