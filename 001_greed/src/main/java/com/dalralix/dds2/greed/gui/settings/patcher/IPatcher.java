/*
 * Migrator contract: patch runs the whole upgrade, and getExecutor picks the step for a given
 * version.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

public interface IPatcher {
	void patch();
	IPatcherExecutor getExecutor(double currentVersion);
}
