/*
 * Disclaimer dialog with the platform long name as its one message argument and its own title and
 * notification keys. It is marked always-on-top.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class StrategyDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = 5125038995381656066L;

    StrategyDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.strategies.window.title");
        // Applied once the base constructor has finished building the dialog.
        this.setAlwaysOnTop(true);
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.strategies.notif.message";
    }
}
