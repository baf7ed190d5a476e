/*
 * Plugin-facing popup menu whose CommonPopup can come only from createComponent, since the class
 * declares no constructor of its own.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFPopupMenu;
import com.dalralix.ui.components.popup.CommonPopup;

import javax.swing.JPopupMenu;

public class JFPopupMenuImpl extends AbstractJFComponent<JPopupMenu, CommonPopup> implements JFPopupMenu {

	@Override
	protected CommonPopup createComponent() {
		return new CommonPopup();
	}

}
