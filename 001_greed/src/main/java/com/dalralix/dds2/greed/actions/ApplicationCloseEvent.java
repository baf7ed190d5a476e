/*
 * Closes the platform on request: doAction hands the shutdown to
 * PlatformInitUtils.closeApplication. The static confirmExit helper asks the user first, using a
 * confirmation dialog shown over the client GUI from GreedContext. doAction never calls
 * confirmExit, so any confirmation must happen before the event runs.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.SLogger;
import com.dalralix.dds2.greed.util.SLogger.ISSUE;
import com.dalralix.dds2.greed.util.SLogger.LogName;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dalralix.dds2.greed.util.SLogger.STRING_BUFFER;

public class ApplicationCloseEvent extends AppActionEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationCloseEvent.class);

    public ApplicationCloseEvent() {
        super("Application close", false, false);
        // Each instance records its construction through SLogger under two issue tags and this
        // event's log name.
        SLogger.add(Arrays.asList(ISSUE.JFOREX_9102, ISSUE.JFOREX_9607), this, LogName.APLICATION_CLOSE_EVENT, STRING_BUFFER.get().append("constructor"), true);
    }

    /** Asks the user whether to close the platform; true when the user agrees. */
    public static boolean confirmExit() {
        // The client GUI is read from GreedContext and cast to Component to parent the dialog. Any
        // return other than JOptionPane.YES_OPTION gives false.
        return CommonOptionPane.showConfirmationMessage((Component) GreedContext.get(GreedContext.CLIENT_GUI),
            LocalizationManager.getText("joption.pane.exit.confirmation")) == JOptionPane.YES_OPTION;
    }

    /**
     * close the application
     */
    @Override
    public void doAction() {
        // No confirmation is asked here, so the platform closes as soon as the action runs.
        PlatformInitUtils.closeApplication();
    }
}
