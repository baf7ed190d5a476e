/*
 * Writes a strategy tester report to a file in doAction and, in updateGuiAfter, either opens the
 * written file or shows a localized error. Any exception from report creation is logged and kept
 * in a field instead of propagating. That field is how updateGuiAfter learns whether the report
 * exists.
 */
package com.dalralix.dds2.greed.actions.servicesources;

import com.dalralix.api.ICurrency;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.ITesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.StrategyReport;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.io.File;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyReportAction extends AppActionEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyReportAction.class);

    private File file;
    private ITesterReport report;
    private ICurrency accountCurrency;
    private boolean addEventLog;
    private boolean showReport;
    private String errMsgKey;
    /**
     * Set only when createReport throws; a null value afterwards means the report was written.
     */
    private Exception exception;

    /**
     * Action to make a strategy report
     * @param source        Event source, can be null
     * @param file          saved file name
     * @param report        report data
     * @param addEventLog   true to add an event log file, otherwise false
     * @param showReport    true to show generated report, otherwise false
     * @param errMsgKey     error message localization key to show report error
     */
    public StrategyReportAction(Object source, File file, ITesterReport report, ICurrency accountCurrency,
            boolean addEventLog, boolean showReport, String errMsgKey) {
        super(source, false, true);
        this.file = file;
        this.report = report;
        this.accountCurrency = accountCurrency;
        this.addEventLog = addEventLog;
        this.showReport = showReport;
        this.errMsgKey = errMsgKey;
    }

    @Override
    public void doAction() {
        try {
            StrategyReport.createReport(file, report, accountCurrency, addEventLog);
        } catch (Exception exc) {
            LOGGER.error(exc.getMessage(), exc);
            exception = exc;
        }
    }

    @Override
    public void updateGuiAfter() {
        if (exception == null) {
            // With showReport false, a successful report is written without opening anything.
            if (showReport) {
                URI fileURI = convertFileToURI(file);
                if (fileURI != null) {
                    GuiUtilsAndConstants.openURL(fileURI);
                } else {
                    LOGGER.error("URI is null");
                }
            }
        } else if (errMsgKey != null) {
            // With a null errMsgKey a failure is only logged by doAction; otherwise the key is
            // filled with the exception's localized message as its argument.
            String message = LocalizationManager.getTextWithArguments(errMsgKey, exception.getLocalizedMessage());
            // The source is used as the dialog parent only when it is a Component; otherwise null
            // is passed.
            CommonOptionPane.showErrorMessage(source instanceof Component ? (Component) source : null, message);
        }
    }

    /**
     * Returns null instead of throwing when toURI fails, so updateGuiAfter logs the problem rather
     * than aborting; the stack trace goes to standard error, not the logger.
     */
    private URI convertFileToURI(final File file) {
        try {
            return file.toURI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
