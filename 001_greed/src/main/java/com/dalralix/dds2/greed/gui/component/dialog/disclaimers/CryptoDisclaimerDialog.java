/*
 * Sets up the cryptocurrency disclaimer dialog by passing the disclaimer, a one-element argument
 * array holding GuiUtilsAndConstants.LABEL_LONG_NAME, and a window title key to the base dialog.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class CryptoDisclaimerDialog extends DisclaimerMessageDialog {

	private static final long serialVersionUID = 1L;

	CryptoDisclaimerDialog(PlatformDisclaimer disclaimer) {
		super(disclaimer, new Object[]{GuiUtilsAndConstants.LABEL_LONG_NAME}, "disclaimer.cryptocurrency.window.title");
	}

	@Override
	protected String getNotificationMessageKey() {
		return "disclaimer.cryptocurrency.notif.message";
	}
	
}
