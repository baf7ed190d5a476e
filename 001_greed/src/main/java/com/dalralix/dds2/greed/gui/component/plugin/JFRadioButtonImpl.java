/*
 * Wraps a plain Swing JRadioButton as the plugin JFRadioButton.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFRadioButton;

import javax.swing.JRadioButton;

public class JFRadioButtonImpl extends AbstractJFComponent<JRadioButton, JRadioButton> implements JFRadioButton {

	public JFRadioButtonImpl(String text) {
		this.component = new JRadioButton(text);
		// Made transparent so the host panel's background shows behind the button.
		component.setOpaque(false);
	}

	@Override
	protected JRadioButton createComponent() {
		return new JRadioButton();
	}
}
