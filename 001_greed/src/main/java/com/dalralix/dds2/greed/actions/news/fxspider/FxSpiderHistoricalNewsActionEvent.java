/*
 * Event that, when performed, forwards a map of the last known news id per news source to the news
 * manager held by GreedContext, which requests historical news with it. If no manager is
 * available, only a warning is logged.
 */
package com.dalralix.dds2.greed.actions.news.fxspider;

import com.dalralix.api.INewsFilter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxSpiderHistoricalNewsActionEvent extends AppActionEvent {
    private static final long serialVersionUID = 329592152007885971L;
    private static final Logger LOGGER = LoggerFactory.getLogger(FxSpiderHistoricalNewsActionEvent.class);

    /**
     * Keyed by news source and stored as given, so its contents are read when doAction runs rather
     * than when the event is built.
     */
    private final Map<INewsFilter.NewsSource, String> lastKnownNewsIds;

    public FxSpiderHistoricalNewsActionEvent(Object source, Map<INewsFilter.NewsSource, String> lastKnownNewsIds) {
        super(source, false, false);
        this.lastKnownNewsIds = lastKnownNewsIds;
    }

    @Override
    public void doAction() {
        super.doAction();
        IFxSpiderNewsManager fxSpiderNewsManager = GreedContext.getFxspiderNewsManager();
        if (fxSpiderNewsManager != null) {
            fxSpiderNewsManager.requestHistoricalNews(lastKnownNewsIds);
        } else {
            LOGGER.warn("Unable to request historical news. FxSpiderNewsManager is unavailable.");
        }
    }

}
