/*
 * Exposes a CommonCheckBox to plugins as a JFCheckBox, with AbstractJFComponent holding it under
 * the Swing JCheckBox type.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.ui.components.checkbox.CommonCheckBox;

import javax.swing.JCheckBox;

public class JFCheckBoxImpl extends AbstractJFComponent<JCheckBox, CommonCheckBox> implements JFCheckBox {

	/**
	 * Puts a labelled checkbox directly into the inherited component field.
	 */
	public JFCheckBoxImpl(String text) {
		this.component = new CommonCheckBox(text);
	}

	@Override
	protected CommonCheckBox createComponent() {
		return new CommonCheckBox();
	}
}
