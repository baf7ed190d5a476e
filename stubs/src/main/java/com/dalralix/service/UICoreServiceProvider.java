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

    /** Theme name or custom path and zoom chosen while no settings storage is registered. */
    private static volatile String chosenTheme;
    private static volatile IAppearanceThemeManager.ZoomMode chosenZoom;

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
            if (storage == null) {
                name = chosenTheme;
            }
            for (AppearanceTheme theme : AppearanceTheme.values()) {
                if (theme.name().equals(name)) {
                    return theme;
                }
            }
            // any other stored text is the path of a custom theme file
            return name == null ? AppearanceTheme.LIGHT : AppearanceTheme.CUSTOM;
        }

        @Override
        public void changeAppearanceTheme(AppearanceTheme theme, String customThemePath) {
            String nameOrPath = theme == AppearanceTheme.CUSTOM ? customThemePath : theme.name();
            IAppearanceThemesSettingsStorage storage = settingsStorage;
            if (storage != null) {
                storage.putAppearanceThemeNameOrPath(nameOrPath);
            }
            chosenTheme = nameOrPath;
            ThemePalette.apply(theme);
            notifyListeners(true, false);
        }

        @Override
        public void changeZoomMode(ZoomMode zoomMode) {
            IAppearanceThemesSettingsStorage storage = settingsStorage;
            if (storage != null) {
                storage.putZoomMode(zoomMode);
            }
            chosenZoom = zoomMode;
            notifyListeners(false, true);
        }

        @Override
        public void changeFontMode(int steps) {
            ZoomMode[] modes = ZoomMode.values();
            int index = Math.max(0, Math.min(modes.length - 1, getCurrentZoomMode().ordinal() + steps));
            changeZoomMode(modes[index]);
        }

        @Override
        public ZoomMode getCurrentZoomMode() {
            IAppearanceThemesSettingsStorage storage = settingsStorage;
            ZoomMode mode = storage == null ? chosenZoom : storage.loadZoomMode();
            return mode == null ? ZoomMode.STANDARD : mode;
        }
    };

    static {
        // The library's look and feel defines its own colour and font keys; they fall back to the
        // standard Swing ones here, so that components reading them get a value.
        putDefault("CommonLabel.defaultForeground", javax.swing.UIManager.getColor("Label.foreground"), java.awt.Color.BLACK);
        putDefault("CommonLabel.lightForeground", javax.swing.UIManager.getColor("Label.disabledForeground"), java.awt.Color.GRAY);
        putDefault("CommonLabel.hyperlinkForeground", null, java.awt.Color.BLUE);
        putDefault("CommonPanel.tooltipFG", javax.swing.UIManager.getColor("ToolTip.foreground"), java.awt.Color.BLACK);
        putDefault("CommonPanel.toolbar", javax.swing.UIManager.getColor("Panel.background"), java.awt.Color.LIGHT_GRAY);
        putDefault("FontName.CJKV", null, Font.DIALOG);
        putDefault("CommonTextField.selectionForeground", javax.swing.UIManager.getColor("TextField.selectionForeground"), java.awt.Color.WHITE);
        putDefault("CommonTextField.selectionBackground", javax.swing.UIManager.getColor("TextField.selectionBackground"), java.awt.Color.BLUE);
        putDefault("CommonTabbedPane.background", javax.swing.UIManager.getColor("TabbedPane.selected"), java.awt.Color.WHITE);
        putDefault("CommonTabbedPane.unselectedBackground", javax.swing.UIManager.getColor("TabbedPane.background"), java.awt.Color.LIGHT_GRAY);
        putDefault("CommonTabbedPane.foreground", javax.swing.UIManager.getColor("TabbedPane.foreground"), java.awt.Color.BLACK);
        putDefault("CommonTabbedPane.tabOuterBorder2", javax.swing.UIManager.getColor("TabbedPane.shadow"), java.awt.Color.GRAY);
        putDefault("CommonTabbedPane.tabOuterBorder3", javax.swing.UIManager.getColor("TabbedPane.focus"), java.awt.Color.BLUE);
        putDefault("CommonTable.highlightedBackground", null, new java.awt.Color(255, 230, 120));
    }

    private static void putDefault(String key, Object standard, Object fallback) {
        if (javax.swing.UIManager.get(key) == null) {
            javax.swing.UIManager.put(key, standard != null ? standard : fallback);
        }
    }

    private UICoreServiceProvider() {
    }

    public static IAppearanceThemeManager getAppearanceThemeManager() {
        return THEME_MANAGER;
    }

    private static void notifyListeners(boolean theme, boolean zoom) {
        IAppearanceThemeObservable[] listeners;
        synchronized (THEME_LISTENERS) {
            listeners = THEME_LISTENERS.toArray(new IAppearanceThemeObservable[0]);
        }
        for (IAppearanceThemeObservable listener : listeners) {
            if (theme) {
                listener.applyNewTheme();
            }
            if (zoom) {
                listener.applyZoomMode();
            }
        }
    }

    /** The theme and zoom are read from this storage from now on; the listeners apply them. */
    public static void setAppearanceThemesSettingsStorage(IAppearanceThemesSettingsStorage storage) {
        settingsStorage = storage;
        ThemePalette.apply(THEME_MANAGER.getCurrentTheme());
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
