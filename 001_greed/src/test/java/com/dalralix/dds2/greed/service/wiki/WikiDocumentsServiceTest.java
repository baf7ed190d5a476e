/*
 * Runs WikiDocumentsService against a stub wiki server on a free port (port 0) that publishes
 * version 2.1.0, with CommonContext properties pointing at it. @Before swaps in the properties,
 * the service and a storage whose seen versions are empty; @After restores the previous
 * properties, clears the other two entries and stops the server. One test covers language fallback
 * and keeping a document once loaded; the other covers the startup what's-new dialog.
 */
package com.dalralix.dds2.greed.service.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.WikiServer;

public class WikiDocumentsServiceTest {

    private WikiServer server;
    /**
     * Whatever PROPERTIES entry existed before the test is put back afterwards, so other tests see
     * it unchanged.
     */
    private Object oldProperties;
    private final WikiDocumentsService service = new WikiDocumentsService();

    @Before
    public void startWiki() throws Exception {
        server = new WikiServer(0, "2.1.0");
        oldProperties = CommonContext.get(CommonContext.PROPERTIES);
        Properties properties = new Properties();
        properties.setProperty("base.wiki.url", server.getUrl());
        // The two document paths differ: one has no leading slash and one has a leading slash, and
        // both are loaded against the same base address.
        properties.setProperty("whats.new.url", "platform/whats-new");
        properties.setProperty("release.notes.url", "/platform/release-notes");
        CommonContext.put(CommonContext.PROPERTIES, properties);
        CommonContext.put(GreedContext.WIKI_DOCUMENTS_SERVICE, service);
        ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();
        // Empty seen versions make the current version count as unseen, which the startup test
        // relies on.
        storage.saveWhatsNewsVersion("");
        storage.saveReleaseNotesVersion("");
        CommonContext.put(GreedContext.SETTINGS_STORAGE, storage);
    }

    @After
    public void stopWiki() {
        CommonContext.put(CommonContext.PROPERTIES, oldProperties);
        CommonContext.put(GreedContext.WIKI_DOCUMENTS_SERVICE, null);
        CommonContext.put(GreedContext.SETTINGS_STORAGE, null);
        server.stop();
    }

    @Test
    public void documentFallsBackToEnglishAndIsKeptOnceLoaded() {
        // "xx" is a language the server has no page for, so the English content is expected
        // instead.
        WikiRawDocument document = service.loadRawDocument("xx", "whats.new.url");
        assertEquals("Whats new", document.getTitle());
        assertEquals("2.1.0", document.getVersion());
        assertTrue(document.getRawContent(), document.getRawContent().contains("language en"));

        server.setPublishedVersion("2.2.0");
        // The document stays at 2.1.0 after the server moves on, so a loaded document is kept
        // rather than fetched again. Release notes, not loaded before, get the new version.
        assertEquals("2.1.0", service.loadRawDocument("xx", "whats.new.url").getVersion());
        assertEquals("2.2.0", service.loadRawDocument("de", "release.notes.url").getVersion());
    }

    @Test
    public void whatsNewOpensAtStartWhenItsVersionIsNotSeenYet() throws Exception {
        service.showWhatsNewDialogOnStartup(CommonContext.CLIENT_VERSION);
        AtomicReference<String> shown = new AtomicReference<>();
        // The dialog fills asynchronously, so the test polls for up to 15 s. Each check reads
        // Swing state on the event thread.
        long end = System.currentTimeMillis() + 15_000L;
        while (shown.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                CombinedWhatsNewDialog dialog = CombinedWhatsNewDialog.getInstance();
                if (dialog.isVisible() && dialog.getState() == CombinedWhatsNewDialog.State.READY && !dialog.getTitle().isEmpty()) {
                    shown.set(dialog.getTitle());
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> CombinedWhatsNewDialog.getInstance().dispose());
        // The empty task lets events caused by dispose finish before the assertion and the server
        // shutdown.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Whats new", shown.get());
    }
}
