package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscriptionActionEvent;

/**
 * Ends the market news subscription; with force set the request is sent even when the manager
 * does not count itself subscribed.
 */
public class UnsubscribeFxSpiderNewsActionEvent extends AppActionEvent implements INewsSubscriptionActionEvent {

    private static final long serialVersionUID = 1L;

    private final boolean force;

    public UnsubscribeFxSpiderNewsActionEvent(boolean force) {
        super(GreedContext.getInstance(), false, false);
        this.force = force;
    }

    @Override
    public void doAction() {
        IFxSpiderNewsManager fxSpiderNewsManager = GreedContext.getFxspiderNewsManager();
        if (fxSpiderNewsManager != null) {
            fxSpiderNewsManager.unsubscribe(force);
        }
    }
}
