/*
 * Disclaimer dialog with the platform long name as its single message argument. Besides the title
 * and notification message keys, it also overrides the header key through getDisclaimerHeader.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class MaximumExposureDisclaimerDialog extends DisclaimerMessageDialog {

    MaximumExposureDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME},
                "disclaimer.maximum.exposure.window.title");
    }

    @Override
    protected String getDisclaimerHeader() {
        return "maximum.exposure.disclaimer.message.header";
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.maximum.exposure.notif.message";
    }
}
