/*
 * Disclaimer dialog with three message arguments in placeholder order, the short name twice and
 * then the long name. It also supplies its own title and notification keys.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class TesterDisclaimerDialog extends DisclaimerMessageDialog {

    TesterDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_SHORT_NAME, GuiUtilsAndConstants.LABEL_SHORT_NAME, GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.tester.window.title");
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.tester.notif.message";
    }
}
