package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFPanel;
import com.dalralix.ui.components.panel.CommonPanel;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Wraps the CommonPanel from createComponent(); the title constructor gives it a titled border.
 */
public class JFPanelImpl extends AbstractJFComponent<JPanel, CommonPanel> implements JFPanel {

	public JFPanelImpl() {
	}

	public JFPanelImpl(String title) {
		component.setBorder(BorderFactory.createTitledBorder(title));
	}

	@Override
	protected CommonPanel createComponent() {
		return new CommonPanel();
	}



}
