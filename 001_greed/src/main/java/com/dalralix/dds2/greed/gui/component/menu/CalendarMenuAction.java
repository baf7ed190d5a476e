package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens a web page (calendars, calculators, FAQ, issue report) whose address is the platform
 * property named by the enabling key; the page gets the UI language.
 */
public class CalendarMenuAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String enableKey;

    public CalendarMenuAction(String key) {
        this(key, key);
    }

    /**
     * @param key the text key of the item
     * @param enableKey the property that holds the page address
     */
    public CalendarMenuAction(String key, String enableKey) {
        super(key);
        this.enableKey = enableKey;
    }

    /** The item is offered only when its address property is set. */
    public static boolean isCalendarMenuEnabled(String enableKey) {
        return GreedContext.isPropertyAvailable(enableKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String url = getUrl();
        if (url != null) {
            GuiUtilsAndConstants.openURL(url);
        }
    }

    /** The address with the language appended, e.g. base?lang=en, or null when it is not set. */
    String getUrl() {
        if (!isCalendarMenuEnabled(enableKey)) {
            return null;
        }
        String url = GreedContext.getStringProperty(enableKey).trim();
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "lang=" + LocalizationManager.getSelectedLocale().getLanguage();
    }
}
