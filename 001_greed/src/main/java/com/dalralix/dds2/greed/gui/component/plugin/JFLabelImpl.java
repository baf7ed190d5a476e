/*
 * Plugin-facing label backed by CommonLabel; the text constructor builds it directly, while the
 * no-argument constructor sets nothing itself and leaves the component to the base class.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.ui.components.label.CommonLabel;

import javax.swing.JLabel;

public class JFLabelImpl extends AbstractJFComponent<JLabel, CommonLabel> implements JFLabel {

	public JFLabelImpl(String text) {
		this.component = new CommonLabel(text);
	}

	public JFLabelImpl() {
	}

	@Override
	protected CommonLabel createComponent() {
		return new CommonLabel();
	}
}
