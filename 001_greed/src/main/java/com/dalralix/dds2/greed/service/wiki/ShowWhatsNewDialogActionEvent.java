/*
 * Opens the what's-new dialog for a version through the wiki document service. It uses the
 * check-for-updates entry point when upgrade is true and the startup one otherwise. The service is
 * looked up from GreedContext each time the action runs rather than held by the event.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowWhatsNewDialogActionEvent extends AppActionEvent {

    private static final long serialVersionUID = -423541212228401635L;

    private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentsService.class);

    private final String version;

    private final boolean upgrade;

    public ShowWhatsNewDialogActionEvent(Object source, String version, boolean upgrade) {
        super(source, false, false);
        this.version = version;
        this.upgrade = upgrade;
    }

    @Override
    public void doAction() {
        IWikiDocumentsService wikiDocumentsService = GreedContext.getWikiDocumentsService();
        if (upgrade) {
            wikiDocumentsService.showWhatsNewDialogOnCheckForUpdates(version);
        } else {
            wikiDocumentsService.showWhatsNewDialogOnStartup(version);
        }
    }
}
