/*
 * Disclaimer dialog for remote strategies, with the platform long name as its message argument and
 * its own title and notification keys. It is set to stay on top of other windows.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class RemoteStrategyDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = 9016092168004353173L;

    RemoteStrategyDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.remote.strategies.window.title");
        // Set after the base constructor has run, so it applies to the fully built dialog.
        this.setAlwaysOnTop(true);
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.remote.strategies.notif.message";
    }
}
