package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.util.PlatformDisclaimer;

import java.util.Map;

/**
 * The three-language disclaimer (type 11): the English, Russian and Latvian texts in one pane.
 */
public class BlueOrangeDisclaimerDialog extends DisclaimerMultilangMessageDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * @param platformDisclaimers the disclaimer by language code (DEFAULT, RUSSIAN, LATVIAN).
	 */
	BlueOrangeDisclaimerDialog(Map<String, PlatformDisclaimer> platformDisclaimers) {
		super(platformDisclaimers, null, "disclaimer.blue.orange.window.title");
	}

	@Override
	protected String getDefaultText(String key) {
		return getLocalizedTextValue(key);
	}

	@Override
	protected String getNotificationMessageKey() {
		return "disclaimer.blue.orange.notif.message";
	}
}
