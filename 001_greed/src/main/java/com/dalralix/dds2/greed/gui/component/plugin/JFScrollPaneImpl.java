/*
 * Plugin-facing scroll pane that wraps the given view component in a CommonScrollPane, with
 * default or caller-chosen scrollbar policies.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFScrollPane;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;

import java.awt.Component;

import javax.swing.JScrollPane;

public class JFScrollPaneImpl extends AbstractJFComponent<JScrollPane, CommonScrollPane> implements JFScrollPane {

	public JFScrollPaneImpl(Component component) {
		this.component = new CommonScrollPane(component);
	}

	/**
	 * Policies are passed vertical first, then horizontal, in the same order the CommonScrollPane
	 * call takes them.
	 */
	public JFScrollPaneImpl(Component component, int vsbPolicy, int hsbPolicy) {
		this.component = new CommonScrollPane(component, vsbPolicy, hsbPolicy);
	}

	@Override
	protected CommonScrollPane createComponent() {
		// Built with a null view, so nothing is shown until a view is set.
		return new CommonScrollPane(null);
	}
}
