/*
 * One migration step: patch rewrites the stored preferences and returns the workspace version they
 * now have. The interface also declares a set of named string constants.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

public interface IPatcherExecutor {

	String BOTTOM_PANEL_FOR_MESSAGES_KEY = "BottomPanelForMessages";
	String BOTTOM_PANEL_WITHOUT_PL_LABEL_FOR_NEWS_KEY = "BottomPanelWithoutProfitLossLabelForNews";
	String BOTTOM_PANEL_WITH_PL_LABEL_KEY = "BottomPanelWithProfitLossLabel";
	String BOTTOM_PANEL_WITHOUT_PL_LABEL_KEY = "BottomPanelWithoutProfitLossLabel";
	String SERVICE_SOURCE_EDITOR_PANEL_KEY = "ServiceSourceEditorPanel";
	String SERVICE_SOURCE_VIEWER_PANEL_KEY = "ServiceSourceViewerPanel";
	String CHART_PANEL_KEY = "ChartPanel";
	String MAIN_CUSTOM_TAB_KEY = "MainCustomTab";
	
	/**
	 * The returned version is passed back to getExecutor, which tests it by exact double equality,
	 * so it must be one of the literals tested there.
	 */
	double patch(PreferencesStorage preferencesStorage);
}
