/*
 * Disclaimer dialog with no message arguments. It passes GuiUtilsAndConstants.PLATFPORM_LOGO as a
 * fourth constructor argument, supplies its title and notification keys, and makes localize do
 * nothing.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class PartialFillDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = 5438402714824698752L;

    PartialFillDisclaimerDialog(PlatformDisclaimer disclaimer) {
        super(disclaimer, null, "disclaimer.partial.fill.window.title", GuiUtilsAndConstants.PLATFPORM_LOGO);
    }

    @Override
    public void localize() {
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.partial.fill.notif.message";
    }

}
