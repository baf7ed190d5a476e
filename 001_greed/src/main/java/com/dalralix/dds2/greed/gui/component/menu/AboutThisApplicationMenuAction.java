/*
 * Builds an HTML text with the platform name, client version and Java runtime version and vendor,
 * and shows it in an information box over the client window.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the platform's name, version and Java runtime in a message box.
 */
public class AboutThisApplicationMenuAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String key;

    public AboutThisApplicationMenuAction(String key) {
        // The key serves as the action's name and, localised, as the box title.
        super(key);
        this.key = key;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The client GUI from the context is cast to Component to be the dialog's parent.
        CommonOptionPane.showInformationMessage((Component) GreedContext.get(GreedContext.CLIENT_GUI),
                LocalizationManager.getText(key), getAboutText(), GuiUtilsAndConstants.PLATFPORM_LOGO);
    }

    static String getAboutText() {
        // HTML lets the <br> tags break the text into lines in the option pane; the Java values
        // come from system properties at the time of the click.
        return "<html><b>" + GuiUtilsAndConstants.getPlatformName(false) + "</b><br>"
                + "Version " + CommonContext.CLIENT_VERSION + "<br>"
                + "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")</html>";
    }
}
