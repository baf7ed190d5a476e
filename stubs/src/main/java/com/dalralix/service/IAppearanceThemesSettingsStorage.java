// Stand-in for the UI library's interface to the platform's stored theme settings.
package com.dalralix.service;

public interface IAppearanceThemesSettingsStorage {

    /** The stored theme name (an AppearanceTheme name), or null. */
    String loadAppearanceThemeNameOrPath();

    void putAppearanceThemeNameOrPath(String nameOrPath);

    IAppearanceThemeManager.ZoomMode loadZoomMode();

    void putZoomMode(IAppearanceThemeManager.ZoomMode zoomMode);

    void saveLastUsedChartTheme(String themeName);

    String loadLastUsedChartTheme();
}
