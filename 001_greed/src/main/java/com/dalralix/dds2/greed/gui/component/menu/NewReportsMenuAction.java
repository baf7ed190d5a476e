/*
 * Opens a report web page for one key on a background thread; the key is both the action's name
 * and the argument passed to ReportURLCreator.getNewUrl. A volatile busy flag, set in
 * actionPerformed and cleared when action ends, makes clicks during a running open only log.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.ReportURLCreator;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewReportsMenuAction extends AbstractAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewReportsMenuAction.class);
    private String key;
    private volatile boolean busy = false;
    
    /**
     * @param key - key to localize action name
     */
    public NewReportsMenuAction(String key) {
        super(key);
        this.key = key;
    }
    
    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        if (!busy) {
            busy = true;
            Runnable r = () -> action();
            new Thread(r).start();
        } else {
            LOGGER.info("Report(" + key + ") opening is in progress.");
        }
        
    }
    
    private void action() {
        try {
            String reportURL = ReportURLCreator.getNewUrl(this.key);
            // A null or empty URL shows a localized report-not-available dialog over the client
            // window instead.
            if (reportURL != null && !reportURL.isEmpty()) {
                GuiUtilsAndConstants.openURL(reportURL);
            } else {
                CommonOptionPane.showErrorMessage(
                    (Component) GreedContext.get(GreedContext.CLIENT_GUI),
                    GuiUtilsAndConstants.LABEL_SHORT_NAME,
                    LocalizationManager.getText("joption.pane.report.not.available"), 
                    null
                );
            }
        } catch(Throwable e) {
            LOGGER.info(e.getMessage(), e);
        } finally {
            // Cleared in finally, so after a failed open, which is logged above, the next click
            // can start another.
            busy = false;
        }
        
    }
    
}
