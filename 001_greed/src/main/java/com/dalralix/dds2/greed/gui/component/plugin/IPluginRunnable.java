package com.dalralix.dds2.greed.gui.component.plugin;

/**
 *Interface to access plugin from outside
 *
 */
public interface IPluginRunnable {

	/**
	 * Starts the plugin when it is triggered from outside.
	 */
	public void startPlugin();

}
