/*
 * Callback that lets a popup menu adjust its own items when refreshed.
 */
package com.dalralix.dds2.greed.gui.docking.popup;

public interface RefreshAction {

	void refresh();
}
