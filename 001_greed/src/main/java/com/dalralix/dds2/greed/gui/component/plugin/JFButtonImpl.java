/*
 * Plugin-facing button backed by CommonButton: each constructor builds one and stores it in the
 * inherited component field, and createComponent supplies a blank button for the generic base.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFButton.ButtonType;
import com.dalralix.ui.components.button.CommonButton;

import javax.swing.JButton;

public class JFButtonImpl extends AbstractJFComponent<JButton, CommonButton> implements JFButton{

	public JFButtonImpl(String text) {
		this.component = new CommonButton(text);
	}

	/**
	 * A button coloured as the plugin asks.
	 */
	public JFButtonImpl(String text, ButtonType type) {
		// The plugin's ButtonType is matched to CommonButton.ButtonType by constant name, so both
		// enums must share names; an unmatched name throws IllegalArgumentException, a null type
		// NullPointerException.
		this.component = new CommonButton(text, CommonButton.ButtonType.valueOf(type.name()));
	}

	public JFButtonImpl() {
		this.component = new CommonButton();
	}

	@Override
	protected CommonButton createComponent() {
		return new CommonButton();
	}

}
