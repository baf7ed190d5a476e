/*
 * Lets a freeze watcher shut down the monitor that started it.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

public interface IUIFreezeDetectorMonitor {

	void stop();

}
