/*
 * Configures DisclaimerMessageDialog with no message parameters, an EU live title key and the
 * platform logo, and supplies its own notification message key.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class EuLiveDisclaimerDialog extends DisclaimerMessageDialog{
	private static final long serialVersionUID = 5438402714824698752L;

	/**
     * Constructor.
     * 
     * @param disclaimer	disclaimer-object.
     */
    EuLiveDisclaimerDialog(PlatformDisclaimer disclaimer) {
		super(disclaimer, null, "disclaimer.eu.live.window.title", GuiUtilsAndConstants.PLATFPORM_LOGO);
	}

	/**
	 * Empty override: locale changes refresh neither parameters nor title here.
	 */
	@Override
	public void localize() {
		
	}

	@Override
	protected String getNotificationMessageKey() {
		return "disclaimer.eu.live.notif.message";
	}
}
