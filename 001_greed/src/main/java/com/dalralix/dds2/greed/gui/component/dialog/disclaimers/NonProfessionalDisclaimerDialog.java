/*
 * Disclaimer dialog that passes null for its message arguments and supplies only its title and
 * notification keys. Its constructor is public, so it can be built outside this package.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class NonProfessionalDisclaimerDialog extends DisclaimerMessageDialog {


    public NonProfessionalDisclaimerDialog(PlatformDisclaimer platformDisclaimer) {
        super(platformDisclaimer, null, "disclaimer.nonprofessional.window.title");
    }


    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.nonprofessional.notif.message";
    }
}
