// Stand-in for the UI library's service provider: a theme manager that reads the theme and zoom from the settings storage the start registers.
package com.dalralix.service;

public final class UICoreServiceProvider {

    private static volatile IAppearanceThemesSettingsStorage settingsStorage;

    private static final IAppearanceThemeManager THEME_MANAGER = new IAppearanceThemeManager() {
        @Override
        public AppearanceTheme getCurrentTheme() {
            IAppearanceThemesSettingsStorage storage = settingsStorage;
            String name = storage == null ? null : storage.loadAppearanceThemeNameOrPath();
            for (AppearanceTheme theme : AppearanceTheme.values()) {
                if (theme.name().equals(name)) {
                    return theme;
                }
            }
            return AppearanceTheme.LIGHT;
        }

        @Override
        public ZoomMode getCurrentZoomMode() {
            IAppearanceThemesSettingsStorage storage = settingsStorage;
            ZoomMode mode = storage == null ? null : storage.loadZoomMode();
            return mode == null ? ZoomMode.STANDARD : mode;
        }
    };

    private UICoreServiceProvider() {
    }

    public static IAppearanceThemeManager getAppearanceThemeManager() {
        return THEME_MANAGER;
    }

    public static void setAppearanceThemesSettingsStorage(IAppearanceThemesSettingsStorage storage) {
        settingsStorage = storage;
    }
}
