/*
 * Finds out whether a newer platform version is published and offers it, either on a daemon timer
 * or when the user asks from the Help menu. getNewerVersion reads the version from the descriptor
 * address and keeps only a non-snapshot version above the running one. offerUpgrade then publishes
 * the what's-new event, asks to restart, or only logs, depending on whether wiki documents are
 * enabled and whether the user asked. lastOfferedVersion and lastLoadError are shared between the
 * timer thread and the menu check.
 */
package com.dalralix.dds2.greed.gui.util;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.service.wiki.IWikiDocumentsService;
import com.dalralix.dds2.greed.service.wiki.ShowWhatsNewDialogActionEvent;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares the running version with the version of the published platform descriptor (the
 * address in the platform property "jnlp.url"). A newer one is offered through the what's-new
 * dialog with its Upgrade button, or, without wiki documents, through a question to restart.
 */
public final class VersionChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(VersionChecker.class);

    /**
     * When this property is missing, startPeriodicalCheck never starts the timer; when its value
     * is blank, loadPublishedVersion returns null without trying a load.
     */
    static final String DESCRIPTOR_URL_KEY = "jnlp.url";
    /** Minutes between two background checks; 60 when unset. */
    static final String CHECK_INTERVAL_KEY = "version.check.interval";

    /**
     * A non-null timer marks the check as started; it is set only inside the synchronized
     * startPeriodicalCheck, and its daemon thread does not keep the JVM alive.
     */
    private static Timer timer;
    /**
     * Both checks set this, so an offer made from the Help menu stops the timer from offering the
     * same version again.
     */
    private static String lastOfferedVersion;
    /**
     * The message of the last failed load; checkVersion uses it to tell "cannot check" apart from
     * "up to date".
     */
    private static volatile String lastLoadError;

    private VersionChecker() {
    }

    /** Starts the background check once; later calls do nothing. */
    public static synchronized void startPeriodicalCheck() {
        if (timer != null || !GreedContext.isPropertyAvailable(DESCRIPTOR_URL_KEY)) {
            return;
        }
        int minutes = GreedContext.getIntProperty(CHECK_INTERVAL_KEY);
        // For example, 15 gives 900,000 ms, while zero or a negative value falls back to 60
        // minutes (3,600,000 ms).
        long period = TimeUnit.MINUTES.toMillis(minutes > 0 ? minutes : 60);
        timer = new Timer("VersionChecker", true);
        // The first check runs one period after the start, not at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String version = getNewerVersion();
                if (version != null && !version.equals(lastOfferedVersion)) {
                    lastOfferedVersion = version;
                    // With asked false there is no restart question, so a background check never
                    // opens a dialog unless wiki documents are enabled.
                    offerUpgrade(version, false);
                }
            }
        }, period, period);
    }

    /** The check of the Help menu: offers a newer version or tells that this one is the latest. */
    public static void checkVersion() {
        // This call must come before lastLoadError is read, because each load attempt resets that
        // error and may set it again.
        String version = getNewerVersion();
        if (version != null) {
            lastOfferedVersion = version;
            offerUpgrade(version, true);
        } else if (lastLoadError != null) {
            CommonOptionPane.showInformationMessage(getParent(), GuiUtilsAndConstants.LABEL_SHORT_NAME,
                    LocalizationManager.getTextWithArguments("joption.pane.cannot.check.version", lastLoadError), null);
        } else {
            CommonOptionPane.showInformationMessage(getParent(), GuiUtilsAndConstants.LABEL_SHORT_NAME,
                    LocalizationManager.getTextWithArguments("joption.pane.platform.up.to.date", CommonContext.CLIENT_VERSION), null);
        }
    }

    /** The published version when it is newer than the running one, else null (also when unknown). */
    static String getNewerVersion() {
        String published = loadPublishedVersion();
        if (published == null || VersionComparator.INSTANCE.isSnapshot(published)) {
            return null;
        }
        // An equal or older published version gives null, so only a strictly newer one is ever
        // offered.
        return VersionComparator.INSTANCE.compare(published, CommonContext.CLIENT_VERSION) > 0 ? published : null;
    }

    private static String loadPublishedVersion() {
        String descriptorUrl = GreedContext.getStringProperty(DESCRIPTOR_URL_KEY);
        if (descriptorUrl == null || descriptorUrl.trim().isEmpty()) {
            return null;
        }
        // The error is cleared before each attempt, so a successful load does not leave an earlier
        // failure reported.
        lastLoadError = null;
        try {
            return new JNLPVersionLoader(new URL(descriptorUrl.trim())).getVersion();
        } catch (Exception e) {
            LOGGER.warn("Cannot read the platform descriptor " + descriptorUrl + ": " + e.getMessage());
            // String.valueOf turns a null message into text, so the error stays non-null and the
            // failure is still reported.
            lastLoadError = String.valueOf(e.getMessage());
            return null;
        }
    }

    private static void offerUpgrade(String version, boolean asked) {
        IWikiDocumentsService wikiDocumentsService = GreedContext.getWikiDocumentsService();
        // When wiki documents are enabled, the dialog with its Upgrade button replaces the plain
        // restart question.
        if (wikiDocumentsService != null && (wikiDocumentsService.isWhatsNewEnabled() || wikiDocumentsService.isReleaseNotesEnabled())) {
            GreedContext.publishEvent(new ShowWhatsNewDialogActionEvent(VersionChecker.class, version, true));
        } else if (asked) {
            int answer = CommonOptionPane.showConfirmationMessage(getParent(),
                    LocalizationManager.getTextWithArguments("joption.pane.new.version.available", version));
            if (answer == JOptionPane.YES_OPTION) {
                // The platform restarts only after the user answers yes.
                PlatformInitUtils.restartPlatform(3);
            }
        } else {
            LOGGER.info("Version {} of the platform is available", version);
        }
    }

    private static Component getParent() {
        // The client GUI stored in the context is used as the parent of the dialogs.
        return (Component) GreedContext.get(GreedContext.CLIENT_GUI);
    }
}
