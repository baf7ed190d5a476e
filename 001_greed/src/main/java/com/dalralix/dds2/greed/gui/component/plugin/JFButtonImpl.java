package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.ui.components.button.CommonButton;

import javax.swing.JButton;

public class JFButtonImpl extends AbstractJFComponent<JButton, CommonButton> implements JFButton{

	/**
	 * Replaces the empty button that createComponent() already built with one showing text.
	 */
	public JFButtonImpl(String text) {
		this.component = new CommonButton(text);
	}

	public JFButtonImpl() {
		this.component = new CommonButton();
	}

	@Override
	protected CommonButton createComponent() {
		return new CommonButton();
	}

}
