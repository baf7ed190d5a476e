// Stand-in for the UI library's theme manager: the platform's colour theme and zoom.
package com.dalralix.service;

import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Container;
import java.awt.Font;

public interface IAppearanceThemeManager {

    enum AppearanceTheme {
        LIGHT,
        DARK,
        DARK_BLUE,
        /** A theme read from a file that the user picks. */
        CUSTOM
    }

    enum ZoomMode {
        STANDARD(1f),
        LARGE_110(1.1f),
        LARGE_125(1.25f),
        LARGE_150(1.5f);

        private final float ratio;

        ZoomMode(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }

    AppearanceTheme getCurrentTheme();

    /** Sets the theme (CUSTOM with the path of its file), keeps it and re-themes the registered components. */
    void changeAppearanceTheme(AppearanceTheme theme, String customThemePath);

    /** Sets the zoom, keeps it and tells the registered components. */
    void changeZoomMode(ZoomMode zoomMode);

    ZoomMode getCurrentZoomMode();

    /** Moves the zoom up (positive) or down (negative) by that many steps, within the zoom modes. */
    void changeFontMode(int steps);

    /** The component is told of theme and zoom changes; it is held weakly. */
    void addAppearanceThemeChangeListener(IAppearanceThemeObservable listener);

    /** The font of a look-and-feel key such as "CommonLabel.font", scaled by the zoom. */
    Font getFont(String key);

    /** One shared font object per name, style and size. */
    Font getCachedFont(String name, int style, int size);

    /** Applies the theme or the zoom to every themed component inside the container. */
    void processContainerRecursively(Container container, boolean updateTheme, boolean updateZoom);
}
