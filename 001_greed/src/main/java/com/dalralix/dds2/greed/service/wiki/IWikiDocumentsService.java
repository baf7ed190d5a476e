/*
 * Declares the wiki document service used by the action events. It checks whether release notes,
 * what's new, the base wiki or a given document path key are enabled, opens the related dialogs,
 * and loads a raw document for a language and path key.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;

/**
 * Whats new info service
 */
public interface IWikiDocumentsService {

    boolean isReleaseNotesEnabled();

    boolean isWhatsNewEnabled();

    boolean isBaseWikiEnabled();

    boolean isWikiDocumentEnabled(String wikiPathKey);

    void showWhatsNewDialog(ShowCombinedWhatsNewDialogParameters params);

    void showReleaseNotesDialog(ShowCombinedWhatsNewDialogParameters params);

    void showWhatsNewDialogOnStartup(String toVersion);

    void showWhatsNewDialogOnCheckForUpdates(String toVersion);

    void showWikiDialog(final Window parent, final String wikiPathKey, final String title, final LocalizationManager.Language language, final boolean modal, final boolean showLinks);

    WikiRawDocument loadRawDocument(String language, String wikiPathKey);
}
