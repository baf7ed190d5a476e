/*
 * Plugin-facing menu item backed by CommonMenuItem, built with no text, with text, or with text
 * and an icon, each stored in the inherited component field.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFMenuItem;
import com.dalralix.ui.components.popup.CommonMenuItem;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JFMenuItemImpl extends AbstractJFComponent<JMenuItem, CommonMenuItem> implements JFMenuItem {
	public JFMenuItemImpl() {
		// Casting null to String selects the String-taking CommonMenuItem constructor, so an item
		// without text is built with no overload ambiguity.
		this.component = new CommonMenuItem((String)null);
	}

	public JFMenuItemImpl(String text) {
		this.component = new CommonMenuItem(text);
	}

	public JFMenuItemImpl(String text, Icon icon) {
		this.component = new CommonMenuItem(text, icon);
	}

	@Override
	protected CommonMenuItem createComponent() {
		return new CommonMenuItem((String)null);
	}
}
