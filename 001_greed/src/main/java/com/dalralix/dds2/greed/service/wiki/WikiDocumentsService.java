/*
 * Fetches wiki documents as JSON over HTTP or HTTPS, keeps the parsed documents in a cache keyed
 * by path key and language, and decides whether the what's new and release notes dialogs are
 * shown. loadRawDocument and showWikiDialog check the cache under a lock on the cache map, build a
 * URL, fetch and parse with requestWikiRawDocument, and retry in English when a document cannot be
 * loaded. At startup and on check for updates, checkVersionAndShowDialog loads both English
 * documents, compares their versions with the versions saved in settings, publishes dialog events
 * and makes the matching menu items visible on the event dispatch thread. A check for updates
 * clears the cache first so both documents are fetched again.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.auth.client.DummyHostNameVerifier;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.menu.BaseMainMenu;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.VersionComparator;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.json.JSONObject;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WikiDocumentsService implements IWikiDocumentsService {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentsService.class);

    private final static String SLASH = "/";

    /**
     * Name of a system property, read with Boolean.getBoolean in getConnection.
     */
    private static final String SSL_IGNORE_ERRORS = "auth.ssl.ignore.errors";

    /**
     * One minute, 60000 ms, used as both the connect timeout and the read timeout.
     */
    private static final int SERVER_RESPONSE_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(1);

    /**
     * Outer key is a property key (or a URL string from showWikiDialog), inner key a language
     * code; plain HashMaps guarded by synchronizing on this outer map, and only successfully
     * parsed documents are stored, so failures are retried on the next call.
     */
    private final Map<String, Map<String, WikiRawDocument>> wikiDocumentsByPathAndLang;

    public WikiDocumentsService() {
        this.wikiDocumentsByPathAndLang = new HashMap<>();
    }

    @Override
    public boolean isReleaseNotesEnabled() {
        return isWikiDocumentEnabled("release.notes.url");
    }

    @Override
    public boolean isWhatsNewEnabled() {
        return isWikiDocumentEnabled("whats.new.url");
    }

    @Override
    public boolean isWikiDocumentEnabled(String wikiPathKey) {
        // True only when both the base wiki URL property and the document's own path property are
        // available.
        return (isBaseWikiEnabled() && GreedContext.isPropertyAvailable(wikiPathKey));
    }

    @Override
    public boolean isBaseWikiEnabled() {
        return GreedContext.isPropertyAvailable("base.wiki.url");
    }

    @Override
    public void showReleaseNotesDialog(ShowCombinedWhatsNewDialogParameters parameters) {
        // The two show methods differ only in the int argument, 1 here and 0 in
        // showWhatsNewDialog; both pass the two document keys.
        GreedContext.publishEvent(new ShowCombinedWhatsNewDialogActionEvent(this, 1, parameters,
                "whats.new.url", "release.notes.url"));
    }

    @Override
    public void showWhatsNewDialog(ShowCombinedWhatsNewDialogParameters parameters) {
        GreedContext.publishEvent(new ShowCombinedWhatsNewDialogActionEvent(this, 0, parameters,
                "whats.new.url", "release.notes.url"));
    }

    @Override
    public void showWhatsNewDialogOnStartup(String clientVersion) {
        checkVersionAndShowDialog(clientVersion, false);
    }

    @Override
    public void showWhatsNewDialogOnCheckForUpdates(String clientVersion) {
        // Clearing under the lock makes the following check fetch fresh documents rather than
        // reuse cached ones.
        synchronized(this.wikiDocumentsByPathAndLang) {
            this.wikiDocumentsByPathAndLang.clear();
        }
        checkVersionAndShowDialog(clientVersion, true);
    }

    @Override
    public WikiRawDocument loadRawDocument(String language, String wikiPathKey) {
        WikiRawDocument rawDocument = null;
        synchronized(this.wikiDocumentsByPathAndLang) {
            Map<String, WikiRawDocument> byLang = this.wikiDocumentsByPathAndLang.get(wikiPathKey);
            if (byLang != null) {
                rawDocument = byLang.get(language);
            }

            URL url = null;
            if (rawDocument == null) {
                try {
                    // not cached => request the wiki document
                    url = generateUrl(wikiPathKey, language);

                    WikiRawDocument.Type type = getTypeByWikiPathKey(wikiPathKey);
                    // A null URL (base wiki disabled or key missing) makes the request throw,
                    // which the catch below logs.
                    rawDocument = requestWikiRawDocument(type, url);

                    if (rawDocument != null) {
                        if (byLang == null) {
                            byLang = new HashMap<>();

                            this.wikiDocumentsByPathAndLang.put(wikiPathKey, byLang);
                        }

                        byLang.put(language, rawDocument);
                    }
                } catch (Exception exc) {
                    LOGGER.warn(String.format("Unable to get wiki document for language: %s. Error: %s",
                            language, exc.getMessage()));
                } finally {
                    // second attempt
                    // in the event of an error we try to give to the customer the document in English
                    if ((rawDocument == null) && !ObjectUtils.isEqual(language, Locale.ENGLISH.getLanguage())) {
                        LOGGER.warn("Attempt to load wiki document for English language");
                        rawDocument = loadRawDocument(Locale.ENGLISH.getLanguage(), wikiPathKey);
                    }
                }
            }

            // all attempts failed => log error message
            if (rawDocument == null) {
                // Logs only when this call built a URL; after a failed fallback it reports the URL
                // for the originally requested language.
                if (url != null) {
                    LOGGER.warn("Unable to load wiki document from: {}", url.toString());
                }
            }
        }

        return rawDocument;
    }

    @Override
    public void showWikiDialog(Window owner, String urlString, String bookmark, LocalizationManager.Language language, boolean absolute, boolean modal) {
        WikiRawDocument rawDocument = null;
        // Cache key and URL segment use the locale's language code, e.g. "en".
        String languageString = language.locale.getLanguage();

        synchronized(this.wikiDocumentsByPathAndLang) {
            Map<String, WikiRawDocument> byLang = this.wikiDocumentsByPathAndLang.get(urlString);
            if (byLang != null) {
                rawDocument = byLang.get(languageString);
            }

            URL url = null;
            if (rawDocument == null) {
                try {
                    // not cached => request the wiki document
                    url = generateUrl(urlString, languageString, absolute);

                    // Unless urlString equals one of the two known keys the document is typed
                    // UNKNOWN.
                    WikiRawDocument.Type type = getTypeByWikiPathKey(urlString);
                    rawDocument = requestWikiRawDocument(type, url);

                    if (rawDocument != null) {
                        if (byLang == null) {
                            byLang = new HashMap<>();

                            this.wikiDocumentsByPathAndLang.put(urlString, byLang);
                        }

                        byLang.put(languageString, rawDocument);
                    }
                } catch (Exception exc) {
                    LOGGER.warn(String.format("Unable to get wiki document for language: %s. Error: %s",
                            language, exc.getMessage()));
                }
            }

            // attempt fails => try for English version
            // or English attempt fails => log error message
            if (rawDocument == null) {
                // The English retry runs while this call still holds the cache lock and shows its
                // own dialog if it succeeds; rawDocument here stays null, so the block at the end
                // does not open a second one.
                if (!ObjectUtils.isEqual(languageString, Locale.ENGLISH.getLanguage())) {
                    LOGGER.warn("Attempt to load wiki document for English language");
                    showWikiDialog(owner, urlString, bookmark, LocalizationManager.Language.ENGLISH, absolute, modal);
                } else {
                    // url can be null here when generateUrl threw or urlString was empty.
                    LOGGER.warn("Unable to load wiki document from: {}", url);
                }
            }
        }

        // The call that holds the document shows it; an English fallback shows its own.
        if (rawDocument != null) {
            final WikiRawDocument document = rawDocument;
            // Swing work is queued on the event dispatch thread; the content is set and the state
            // marked READY before the dialog becomes visible and refreshes its content.
            SwingUtilities.invokeLater(() -> {
                WikiDocumentDialog dialog = WikiDocumentDialog.getInstance();
                dialog.setContent(document);
                dialog.setState(WikiDocumentDialog.State.READY);
                dialog.setVisible(true);
                dialog.updateContent();
            });
        }
    }

    /**
     * Both documents are loaded and checked before any event is published, so each decision below
     * can consider the other.
     */
    private void checkVersionAndShowDialog(String clientVersion, boolean isCheckForUpdates) {
        BuildAndShow whatsNewsBuildAndShow = checkWhatsNewVersion(clientVersion, isCheckForUpdates);
        BuildAndShow releaseNotesBuildAndShow = checkReleaseNotesVersion(clientVersion, isCheckForUpdates);

        // build means the document loaded; show is passed on to decide whether the dialog is
        // displayed automatically.
        if (whatsNewsBuildAndShow.build) {
            showWhatsNewDialog(
                    new ShowCombinedWhatsNewDialogParameters(
                            true, isCheckForUpdates, whatsNewsBuildAndShow.show));

            enableMenuItem(WikiRawDocument.Type.WHATS_NEW);
        }

        if (releaseNotesBuildAndShow.build) {
            // Only one dialog is needed: the release notes dialog is published only if the what's new
            // dialog isn't built, or it isn't shown while the release notes are to be shown.
            if (!whatsNewsBuildAndShow.build || !whatsNewsBuildAndShow.show &&
                    releaseNotesBuildAndShow.show) {
                showReleaseNotesDialog(
                        new ShowCombinedWhatsNewDialogParameters(
                                true, isCheckForUpdates, releaseNotesBuildAndShow.show));
            }

            enableMenuItem(WikiRawDocument.Type.RELEASE_NOTES);
        }
    }

    /**
     *
     * @param isCheckForUpdates - indicates is it check for updates.
     * @return the build and show flags
     */
    private BuildAndShow checkWhatsNewVersion(String clientVersion, boolean isCheckForUpdates) {
        // Stays false/false when the what's new URL is not configured.
        BuildAndShow buildAndShow = new BuildAndShow(false, false);

        // 1) show firstly what's new dialog if it's available and allowed from client.
        if (isWhatsNewEnabled()) {
            // The English document is always used for the version check, whatever the UI language.
            WikiRawDocument rawDocument = loadRawDocument(
                    LocalizationManager.Language.ENGLISH.locale.getLanguage(), "whats.new.url");

            // whatsNewVersion stored in the ClientSettingsStorage
            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(
                    "settingsStorage");
            // The last what's new version saved in the client settings; it is compared with the
            // client and document versions.
            String storedVersion = clientSettingsStorage.getWhatsNewVersion();

            buildAndShow = checkWikiDocumentVersion(clientVersion, storedVersion, rawDocument);
        } else {
            LOGGER.info("\"What's new\" URL link is not available.");
        }

        return buildAndShow;
    }

    /**
     *
     * @param isCheckForUpdates - indicates is it check for updates.
     * @return the build and show flags
     */
    private BuildAndShow checkReleaseNotesVersion(String clientVersion, boolean isCheckForUpdates) {
        BuildAndShow buildAndShow = new BuildAndShow(false, false);

        // 2) show release notes dialog automatically only if whats new dialog not enabled/available or already shown
        // it will be opened Dialog with Wiki html content

        if (isReleaseNotesEnabled()) {
            WikiRawDocument rawDocument = loadRawDocument(
                    LocalizationManager.Language.ENGLISH.locale.getLanguage(),
                    "release.notes.url");

            // releaseNotesVersion stored in the ClientSettingsStorage
            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(
                    "settingsStorage");
            // Saved release notes version, compared the same way as the what's new one.
            String storedVersion = clientSettingsStorage.getReleaseNotesVersion();

            buildAndShow = checkWikiDocumentVersion(clientVersion, storedVersion, rawDocument);
        } else {
            LOGGER.info("\"Release notes\" URL link is not available.");
        }

        return buildAndShow;
    }

    /**
     *  We don't show any dialog if:
     *      - rawDocument is null (doc wasn't loaded)
     *      - current version is equal 99.99.99 (test version e.g. local development)
     *  We will show the dialog if the stored version is null or empty (it means user firstly starts the application)
     *  or both storedVersion and jsonVersion arguments contain a correct value but stored version is less than json version.
     */
    private BuildAndShow checkWikiDocumentVersion(String clientVersion, String storedVersion, WikiRawDocument rawDocument) {
        // build is true whenever the document loaded. show also needs the CommonContext client
        // version to differ from "99.99.99", the clientVersion argument to be newer than the saved
        // one (or nothing saved), and a non-empty document version newer than the saved one. E.g.
        // saved 1.2.0, client 1.3.0: document 1.3.0 gives show, document 1.2.0 only build.
        boolean build = false;
        boolean show = false;

        if (rawDocument != null) {
            build = true;

            if (!ObjectUtils.isEqual(CommonContext.CLIENT_VERSION, "99.99.99") && (ObjectUtils.isNullOrEmpty(storedVersion) ||
                    VersionComparator.INSTANCE.compare(clientVersion, storedVersion) > 0)) {
                String jsonVersion = rawDocument.getVersion();
                if (!ObjectUtils.isNullOrEmpty(jsonVersion) && (ObjectUtils.isNullOrEmpty(storedVersion) ||
                        VersionComparator.INSTANCE.compare(jsonVersion, storedVersion) > 0)) {
                    // show dialog, jsonVersion is newer than the stored version
                    show = true;
                }
            }
        }

        return new BuildAndShow(build, show);
    }

    /**
     * Enables the access to the What's new / Release Notes menu items.
     */
    private void enableMenuItem(final WikiRawDocument.Type type) {
        // Runs later on the event dispatch thread; a missing or disposed client form only logs a
        // warning, and type UNKNOWN changes nothing.
        SwingUtilities.invokeLater(() -> {
            ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
            BaseMainMenu mainMenu = null;

            if ((clientForm != null) && !clientForm.isDisposed()) {
                mainMenu = clientForm.getMainMenu();
            }

            if (mainMenu != null) {
                if (ObjectUtils.isEqual(type, WikiRawDocument.Type.RELEASE_NOTES)) {
                    mainMenu.getReleaseNotesMenuItem().setVisible(true);
                } else if (ObjectUtils.isEqual(type, WikiRawDocument.Type.WHATS_NEW)) {
                    mainMenu.getWhatsNewMenuItem().setVisible(true);
                }
            } else {
                LOGGER.warn("MainMenu unavailable. Unable to give access to What's new / Release Notes menu items.");
            }
        });
    }


    /**
     * Builds base + language + path, adding a slash only where missing: base "B/", language "de",
     * path "rn" give "B/de/rn". Returns null when the base wiki or the path property is
     * unavailable.
     */
    private URL generateUrl(String wikiPathKey, String language) throws MalformedURLException {
        URL url = null;
        if (GreedContext.getWikiDocumentsService().isBaseWikiEnabled()
                && GreedContext.isPropertyAvailable(wikiPathKey)) {

            String baseUrl = GreedContext.getStringProperty("base.wiki.url");
            String wikiPath = GreedContext.getStringProperty(wikiPathKey);
            // Assertions run only with -ea; without them a null property fails at endsWith.
            assert (baseUrl != null);
            assert (wikiPath != null);

            StringBuilder sb = new StringBuilder(baseUrl);
            if (!baseUrl.endsWith(SLASH)) {
                sb.append(SLASH);
            }

            // language is always defined
            sb.append(language);

            if (!wikiPath.startsWith(SLASH)) {
                sb.append(SLASH);
            }

            sb.append(wikiPath);

            LOGGER.debug("Assembled wiki document request URL: " + sb.toString());
            url = new URL(sb.toString());
        }

        return url;
    }

    /**
     * Returns null for a null or empty urlString; otherwise appends a slash if needed and the
     * language, e.g. absolute "X" with "fr" gives "X/fr". With no base URL the string starts with
     * "/" and new URL throws MalformedURLException.
     */
    private URL generateUrl(String urlString, String language, boolean absolute) throws MalformedURLException {
        URL url = null;
        if (!ObjectUtils.isNullOrEmpty(urlString)) {
            StringBuilder sb = new StringBuilder();

            if (absolute) {
                sb.append(urlString);
            } else if (GreedContext.getWikiDocumentsService().isBaseWikiEnabled()) {
                String baseUrl = GreedContext.getStringProperty("base.wiki.url");
                assert (baseUrl != null);

                sb.append(baseUrl);
            }

            if (!sb.toString().endsWith(SLASH)) {
                sb.append(SLASH);
            }

            // language is always defined
            sb.append(language);

            LOGGER.debug("Assembled wiki document request URL: " + sb.toString());
            url = new URL(sb.toString());
        }

        return url;
    }

    private WikiRawDocument requestWikiRawDocument(WikiRawDocument.Type type, URL url)
            throws Exception {

        // Throws on connection, read or JSON errors, and the callers log them. Returns null for an
        // empty response or when the title or content is missing; the version may be empty.
        WikiRawDocument rawDocument = null;
        // first attempt succeeded if null is not assigned
        URLConnection connection = getConnection(url);

        //json to String
        StringBuilder sb = new StringBuilder(8192);

        // try-with-resources closes the reader and the stream even when reading fails; readLine
        // drops line breaks, so the lines are joined directly.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }

        String responseString = sb.toString().trim();

        if (!ObjectUtils.isNullOrEmpty(responseString)) {
            JSONObject response = new JSONObject(responseString, false);
            JSONWikiDocumentParser parser = new JSONWikiDocumentParser(response);

            String title = parser.getTitle();
            String version = parser.getVersion();
            String content = parser.getContent();

            // Version is not checked here; checkWikiDocumentVersion later treats an empty version
            // as not newer.
            if (notNullOrEmpty(title) && notNullOrEmpty(content)) {
                rawDocument = new WikiRawDocument(type, title, version, content);
            }
        }

        return rawDocument;
    }

    private URLConnection getConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // The hostname verifier is replaced only for HTTPS connections and only when that system
        // property is "true".
        if (connection instanceof HttpsURLConnection && Boolean.getBoolean(SSL_IGNORE_ERRORS)) {
            LOGGER.debug("Ignoring SSL errors");
            ((HttpsURLConnection) connection).setHostnameVerifier(new DummyHostNameVerifier());
        }
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = HttpURLConnection.class.cast(connection);
            httpURLConnection.setRequestMethod("GET");
        }
        connection.setConnectTimeout(SERVER_RESPONSE_TIMEOUT);
        connection.setReadTimeout(SERVER_RESPONSE_TIMEOUT);
        // Caches are off so each fetch reaches the server; the headers ask for JSON in UTF-8.
        connection.setUseCaches(false);
        connection.addRequestProperty("Accept", "application/json");
        connection.addRequestProperty("Accept-Charset", "UTF-8");
        return connection;
    }

    private boolean notNullOrEmpty(String test) {
        // Rejects null, empty and the literal text "null" in any case, e.g. "NULL" returns false.
        return ((!ObjectUtils.isNullOrEmpty(test)) && !ObjectUtils.isEqual("null", test.toLowerCase()));
    }

    private WikiRawDocument.Type getTypeByWikiPathKey(String wikiPathKey) {
        // Only the two known property keys map to a type; every other key, including a plain URL
        // string, gives UNKNOWN.
        WikiRawDocument.Type type = WikiRawDocument.Type.UNKNOWN;
        if (ObjectUtils.isEqual(wikiPathKey, "whats.new.url")) {
            type = WikiRawDocument.Type.WHATS_NEW;
        } else if (ObjectUtils.isEqual(wikiPathKey, "release.notes.url")) {
            type = WikiRawDocument.Type.RELEASE_NOTES;
        }

        return type;
    }


    /**
     * Result of a version check: build means the document loaded, so its dialog and menu item can
     * be offered; show means it should open automatically.
     */
    private static class BuildAndShow {
        boolean build;
        boolean show;

        public BuildAndShow(boolean build, boolean show) {
            this.build = build;
            this.show = show;
        }
    }
}
