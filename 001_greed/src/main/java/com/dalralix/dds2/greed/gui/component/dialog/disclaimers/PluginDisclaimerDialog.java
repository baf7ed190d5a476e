/*
 * Disclaimer dialog whose one message argument is the platform long name. It supplies its title
 * and notification message keys to the base dialog.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class PluginDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = 1319410343797401997L;

    PluginDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.plugin.window.title");
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.plugins.notif.message";
    }
}
