// Stand-in for the UI library's service provider: a theme manager that reads the theme and zoom from the settings storage the start registers and tells the registered components when it is set.
package com.dalralix.service;

import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import java.util.WeakHashMap;

public final class UICoreServiceProvider {

    private static volatile IAppearanceThemesSettingsStorage settingsStorage;

    private static final Set<IAppearanceThemeObservable> THEME_LISTENERS =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<IAppearanceThemeObservable, Boolean>()));

    private static final Map<String, Font> FONTS = new ConcurrentHashMap<>();

    private static final IAppearanceThemeManager THEME_MANAGER = new IAppearanceThemeManager() {
        @Override
        public Font getFont(String key) {
            Font font = javax.swing.UIManager.getFont(key);
            if (font == null) {
                font = javax.swing.UIManager.getFont(key.startsWith("CommonTable") ? "Table.font"
                        : key.startsWith("CommonMenu") ? "Menu.font" : "Label.font");
            }
            if (font == null) {
                font = new Font(Font.DIALOG, Font.PLAIN, 12);
            }
            float size = font.getSize2D() * getCurrentZoomMode().getRatio() * (key.endsWith("Small") ? 0.9f : 1f);
            return getCachedFont(font.getName(), font.getStyle(), Math.round(size));
        }

        @Override
        public Font getCachedFont(String name, int style, int size) {
            return FONTS.computeIfAbsent(name + "/" + style + "/" + size, k -> new Font(name, style, size));
        }

        @Override
        public void processContainerRecursively(Container container, boolean updateTheme, boolean updateZoom) {
            for (Component component : container.getComponents()) {
                if (component instanceof IAppearanceThemeObservable) {
                    if (updateTheme) {
                        ((IAppearanceThemeObservable) component).applyNewTheme();
                    }
                    if (updateZoom) {
                        ((IAppearanceThemeObservable) component).applyZoomMode();
                    }
                }
                if (component instanceof Container) {
                    processContainerRecursively((Container) component, updateTheme, updateZoom);
                }
            }
        }

        @Override
        public void addAppearanceThemeChangeListener(IAppearanceThemeObservable listener) {
            THEME_LISTENERS.add(listener);
        }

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

    /** The theme and zoom are read from this storage from now on; the listeners apply them. */
    public static void setAppearanceThemesSettingsStorage(IAppearanceThemesSettingsStorage storage) {
        settingsStorage = storage;
        IAppearanceThemeObservable[] listeners;
        synchronized (THEME_LISTENERS) {
            listeners = THEME_LISTENERS.toArray(new IAppearanceThemeObservable[0]);
        }
        for (IAppearanceThemeObservable listener : listeners) {
            listener.applyNewTheme();
            listener.applyZoomMode();
        }
    }
}
