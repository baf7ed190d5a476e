package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFPanel;
import com.dalralix.ui.components.panel.CommonPanel;

import javax.swing.JPanel;

/**
 * Has no constructor, so it always wraps the CommonPanel from createComponent().
 */
public class JFPanelImpl extends AbstractJFComponent<JPanel, CommonPanel> implements JFPanel {


	@Override
	protected CommonPanel createComponent() {
		return new CommonPanel();
	}



}
