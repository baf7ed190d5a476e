/*
 * Opens a report URL for a key that is both the menu label and the lookup name, doing the lookup
 * on a new thread so the calling thread is not blocked. The URL comes from the matching
 * cabinetReports entry if one exists, otherwise from ReportURLCreator.getUrl. An empty result
 * shows an error dialog.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.ReportURLCreator;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportMenuAction extends AbstractAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportMenuAction.class);
    
    private String key;
    /**
     * Set before the worker starts and cleared in its finally block. Clicks made while a lookup
     * runs are only logged, and later clicks work again even after an exception.
     */
    private volatile boolean busy = false;

    public ReportMenuAction(String key) {
        super(key);
        this.key = key;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!busy) {
            busy = true;
            new Thread(this::action).start();
        } else {
            LOGGER.info("Report({}) opening is in progress.", key);
        }
    }
    
    private void action() {
        Properties properties = (Properties) CommonContext.get(GreedContext.PROPERTIES);
        String cabinetProperties = properties.getProperty("cabinetReports");
        try {
            String reportURL = null;
            if (cabinetProperties != null) {
                JSONArray jsonArray = new JSONArray(cabinetProperties);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
    
                    // The first entry whose name equals key wins; an entry with no name or uri
                    // throws JSONException and jumps to the catch, so no dialog is shown.
                    if (key.equals(jsonObj.getString("name"))) {
                        String uri = jsonObj.getString("uri");
                        reportURL = ReportURLCreator.getNewUrl(uri);
                        break;
                    }
                }
            }
            // Also reached when the matching entry produced a null URL from getNewUrl.
            if (reportURL == null) {
                reportURL = ReportURLCreator.getUrl(key);
            }
            if (reportURL != null && !reportURL.isEmpty()) {
                GuiUtilsAndConstants.openURL(reportURL);
            } else {
                CommonOptionPane.showErrorMessage((Component) CommonContext.get(GreedContext.CLIENT_GUI), GuiUtilsAndConstants.LABEL_SHORT_NAME,
                        LocalizationManager.getText("joption.pane.report.not.available"), null);
            }
        } catch (Exception e) {
            LOGGER.info(e.getMessage(), e);
        } finally {
            busy = false;
        }
    }
    
    
}
