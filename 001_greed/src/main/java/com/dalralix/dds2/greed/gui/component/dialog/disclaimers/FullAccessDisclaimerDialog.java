/*
 * Disclaimer dialog whose one message argument is the platform long name and which supplies its
 * title and notification keys. It also implements IFullAccessDisclaimerDialog, so it can be passed
 * wherever that interface is expected.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.IFullAccessDisclaimerDialog;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class FullAccessDisclaimerDialog extends DisclaimerMessageDialog implements IFullAccessDisclaimerDialog {

    FullAccessDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.annotation.window.title");
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.annotation.notif.message";
    }
}
