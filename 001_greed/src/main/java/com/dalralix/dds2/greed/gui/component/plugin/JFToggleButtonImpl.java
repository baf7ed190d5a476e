/*
 * Adapts a CommonToolbarToggleButton to the plugin JFToggleButton API, set up with an icon and an
 * optional tooltip.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.ui.components.togglebutton.CommonToolbarToggleButton;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class JFToggleButtonImpl extends AbstractJFComponent<JToggleButton, CommonToolbarToggleButton> implements JFToggleButton {

	public JFToggleButtonImpl(Icon icon) {
		// Unlike its text-based siblings, this constructor does not assign the component; it sets
		// the icon on the inherited component field.
		component.setIcon(icon);
	}

	public JFToggleButtonImpl(Icon icon, String tooltipText) {
		this(icon);
		component.setToolTipText(tooltipText);
	}

	@Override
	protected CommonToolbarToggleButton createComponent() {
		return new CommonToolbarToggleButton();
	}
}
