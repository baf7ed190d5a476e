/*
 * Loads the combined what's-new documents in three steps around the shared CombinedWhatsNewDialog
 * singleton. updateGuiBefore moves the dialog from CREATED to LOADING and starts its busy
 * indicator. doAction loads each enabled path key's document while the state is LOADING, then
 * marks it READY. updateGuiAfter hands the documents to the dialog and selects the entry at index.
 * Because the state lives on the singleton, documents load once and later events reuse them,
 * unless upgrade resets the state.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowCombinedWhatsNewDialogActionEvent extends AppActionEvent {

    private static final long serialVersionUID = 4148166912303253522L;

    private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentsService.class);

    private final String[] wikiPathKeys;

    private final int index;
    private final boolean intro;
    private final boolean upgrade;
    private final boolean show;

    /**
     * Filled by doAction and read by updateGuiAfter; disabled keys and null loads are skipped, so
     * it can hold fewer entries than wikiPathKeys.
     */
    private final List<WikiRawDocument> rawDocuments;

    private CombinedWhatsNewDialog dialog;

    public ShowCombinedWhatsNewDialogActionEvent(Object source, int index, ShowCombinedWhatsNewDialogParameters parameters,String ... wikiPathKeys) {
        super(source, true, true);
        this.wikiPathKeys = wikiPathKeys;
        this.index = index;
        this.intro = parameters.isIntro();
        this.upgrade = parameters.isUpgrade();
        this.show = parameters.isShow();
        this.rawDocuments = new ArrayList<>();
    }

    @Override
    public void updateGuiBefore() {
        dialog = CombinedWhatsNewDialog.getInstance();
        // Resetting to CREATED makes the next check enter LOADING, which forces a reload even when
        // the dialog is already READY.
        if (upgrade) {
            dialog.setState(CombinedWhatsNewDialog.State.CREATED);
            rawDocuments.clear();
        }
        if (ObjectUtils.isEqual(dialog.getState(), CombinedWhatsNewDialog.State.CREATED)) {
            dialog.setState(CombinedWhatsNewDialog.State.LOADING);
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            dialog.startBusyIndicator();
            LOGGER.debug("Start loading wiki documents");
        }
        dialog.adjustControlPanel(upgrade);
        dialog.setVisible(show);
    }

    @Override
    public void doAction() {
        synchronized (dialog.getState()) {
            if (ObjectUtils.isEqual(dialog.getState(), CombinedWhatsNewDialog.State.LOADING)) {
                // Documents are always requested in English, whatever the UI language.
                loadRawDocuments(LocalizationManager.Language.ENGLISH.locale.getLanguage());
                dialog.setState(CombinedWhatsNewDialog.State.READY);
            }
        }
    }

    @Override
    public void updateGuiAfter() {
        // When nothing was loaded, for example because the state was already READY, the dialog
        // keeps the content it had.
        if (!ObjectUtils.isNullOrEmpty(rawDocuments)) {
            dialog.setContent(rawDocuments);
        }
        dialog.stopBusyIndicator();
        dialog.setCursor(Cursor.getDefaultCursor());
        // Intro mode applies only when the dialog is shown.
        dialog.updateContent(index, intro && show);
    }

    private void loadRawDocuments(final String language) {
        if (wikiPathKeys != null && wikiPathKeys.length > 0) {
            IWikiDocumentsService wikiDocumentsService = GreedContext.getWikiDocumentsService();
            for (String wikiPathKey : wikiPathKeys) {
                loadRawDocument(language, wikiPathKey, wikiDocumentsService);
            }
        }
    }

    private void loadRawDocument(final String language, String wikiPathKey, IWikiDocumentsService wikiDocumentsService) {
        if (wikiDocumentsService.isWikiDocumentEnabled(wikiPathKey)) {
            WikiRawDocument rawDocument = wikiDocumentsService.loadRawDocument(language, wikiPathKey);
            if (rawDocument != null) {
                rawDocuments.add(rawDocument);
            }
        }
    }
}
