/*
 * Opens an account-creation web page for one configured property key on a background thread,
 * adding the selected UI language as a lang query parameter. The static checks tell callers
 * whether each of the demo, live and bank keys is available, and the constructor rejects a blank
 * key. A volatile busy flag, set in actionPerformed and cleared when action ends, makes clicks
 * during a running open only log.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountMenuAction extends AbstractAction {

    private static final long serialVersionUID = -1908449064935890442L;

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateAccountMenuAction.class);

    /**
     * Property key, stored trimmed, used both to check availability and to read the base URL.
     */
    private String urlSuffix;

    private volatile boolean busy;

    private boolean live;

    /**
     * A null or blank urlSuffix throws IllegalArgumentException, so a built action always holds a
     * non-blank key.
     */
    CreateAccountMenuAction(String key, String urlSuffix, boolean live) {
        super(key);
        if (StringUtils.isBlank(urlSuffix)) {
            throw new IllegalArgumentException(String.format("The \"%s\" AUTH property is null or empty", key));
        }
        this.urlSuffix = urlSuffix.trim();
        this.live = live;
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!busy) {
            busy = true;
            Runnable r = new Runnable() {
                public void run() {
                    action();
                }
            };
            new Thread(r).start();
        } else {
            LOGGER.info("Report(" + urlSuffix + ") opening is in progress.");
        }
    }

    private void action() {
        try {
            // Availability is checked again at click time; a missing property throws here, and the
            // catch below only logs it, so no page opens and no dialog shows.
            if (!isCreateAccountMenuEnabled(urlSuffix)) {
                throw new IllegalArgumentException(String.format("The \"%s\" AUTH property is null or empty", urlSuffix));
            }
            String baseCreateAccountURL = GreedContext.getStringProperty(urlSuffix);

            String langSuffix = "?lang=";
            String selectedLanguage = LocalizationManager.getSelectedLocale().getLanguage();

            // With a base value B and a selected German locale the result is B?lang=de; the
            // language comes from the localization manager's selected locale.
            String url = baseCreateAccountURL + langSuffix + selectedLanguage;

            if (StringUtils.isNoneBlank(url)) {
                GuiUtilsAndConstants.openURL(url);
            } else {
                CommonOptionPane.showErrorMessage(
                        (Component) GreedContext.get(GreedContext.CLIENT_GUI),
                        GuiUtilsAndConstants.LABEL_SHORT_NAME,
                        "Create Account URL is not available", 
                        null);
            }

        } catch(Throwable e) {
            LOGGER.info(e.getMessage(), e);
        } finally {
            // Cleared even after a failure, so the item works again on the next click.
            busy = false;
        }
    }

    public static boolean isCreateDemoAccountMenuEnabled() {
        return isCreateAccountMenuEnabled("open.demo.url");
    }

    public static boolean isCreateLiveAccountMenuEnabled() {
        return isCreateAccountMenuEnabled("open.live.url");
    }

    public static boolean isCreateBankAccountMenuEnabled() {
        return isCreateAccountMenuEnabled("open.bank.acc.url");
    }

    /**
     * A null or blank key counts as disabled without asking GreedContext; any other key is trimmed
     * before the lookup.
     */
    private static boolean isCreateAccountMenuEnabled(String createAccountKey) {
        boolean enabled = false;
        if (StringUtils.isNotBlank(createAccountKey)) {
            enabled = GreedContext.isPropertyAvailable(createAccountKey.trim());
        }
        
        return enabled;
    }

}
