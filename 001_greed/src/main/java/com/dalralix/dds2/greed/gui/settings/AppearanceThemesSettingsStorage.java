/*
 * Stores and reloads the platform appearance theme, the zoom mode and the last chart theme in a
 * preferences node named "AppearanceTheme" under the shared system preferences root. The node is
 * created lazily on first use and reused by every load and put method. When the system property
 * jnlp.useNewLoginDialog is true, the theme and zoom loaders ignore the node and map the login
 * dialog's chosen values instead. The put methods always write to the node, so values saved while
 * that property is set are only read back once it is cleared.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.chart.IChartTheme;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.JForexPreferences;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.IAppearanceThemeManager.AppearanceTheme;
import com.dalralix.service.IAppearanceThemeManager.ZoomMode;
import com.dalralix.service.IAppearanceThemesSettingsStorage;
import com.dalralix.service.UICoreServiceProvider;

import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppearanceThemesSettingsStorage implements IAppearanceThemesSettingsStorage{

    private static Logger LOGGER = LoggerFactory.getLogger(AppearanceThemesSettingsStorage.class);

    private static final String APPEARANCE_THEME_ROOT_NODE_KEY = "AppearanceTheme";

    private static final String APPEARANCE_THEME_NAME = "appearanceThemeName";
    private static final String APPEARANCE_ZOOM_MODE = "appearanceFontMode";

    private static final String SELECTED_DEFAULT_THEME = "selectedDefaultTheme";



    private Preferences appearanceThemeRoot;

    /**
     * Resolves the child node once and caches it in the field, so later calls skip the lookup; the
     * check is not synchronized.
     */
    private Preferences getAppearanceThemeRootNode() {
        if(appearanceThemeRoot == null) {
            appearanceThemeRoot = JForexPreferences.systemRoot.node(APPEARANCE_THEME_ROOT_NODE_KEY);
        }
        return appearanceThemeRoot;
    }

    public String loadAppearanceThemeNameOrPath() {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        if (Boolean.getBoolean("jnlp.useNewLoginDialog")) {
            try {
                ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();

                PlatformThemeValue platformThemeValue = loginDialogBean.getPlatformThemeValue();
                // A null theme value makes the switch throw, which the catch below logs; that case
                // and any value without a case both end in LIGHT.
                switch (platformThemeValue) {
                    case DARK_THEME:
                        return AppearanceTheme.DARK.name();
                    case DARK_BLUE_THEME:
                        return AppearanceTheme.DARK_BLUE.name();
                    case DEFAULT_THEME:
                        String s = AppearanceTheme.LIGHT.name();
                        return s;
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
            return AppearanceTheme.LIGHT.name();
        } else {
            Preferences appearanceNode = getAppearanceThemeRootNode();
            // Returns null when no theme name has been stored yet.
            return appearanceNode.get(APPEARANCE_THEME_NAME, null);
        }
    }

    public void putAppearanceThemeNameOrPath(String data) {
        Preferences appearanceNode = getAppearanceThemeRootNode();
        appearanceNode.put(APPEARANCE_THEME_NAME, data);
    }

    /**
     * Mirrors the theme loader: login dialog value first when the property is set, otherwise the
     * stored name, with STANDARD as the fallback on errors.
     */
    public ZoomMode loadZoomMode() {
        if (Boolean.getBoolean("jnlp.useNewLoginDialog")) {
            try {
                ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();

                PlatformZoomValue platformZoomValue = loginDialogBean.getPlatformZoomValue();
                switch (platformZoomValue) {
                    case x100:
                        return ZoomMode.STANDARD;
                    case x110:
                        return ZoomMode.LARGE_110;
                    case x125:
                        return ZoomMode.LARGE_125;
                    case x150:
                        ZoomMode mode = ZoomMode.LARGE_150;
                        return mode;
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
            return ZoomMode.STANDARD;
        } else {
            Preferences appearanceNode = getAppearanceThemeRootNode();
            // The default is computed from the screen on every call, even when a stored value
            // exists.
            ZoomMode defaultMode = getDefaultMode();
            // A stored string that is not a ZoomMode constant name makes valueOf throw
            // IllegalArgumentException, which is not caught here.
            return ZoomMode.valueOf(appearanceNode.get(APPEARANCE_ZOOM_MODE, defaultMode.name()));
        }
    }

    /**
     * Picks a zoom from the default screen's width: 1366 gives STANDARD, 1920 gives LARGE_110,
     * 3840 gives LARGE_125.
     */
    private ZoomMode getDefaultMode(){
        int screenWidth = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
        if (screenWidth < 1900) {
            return ZoomMode.STANDARD;
        } else if (screenWidth < 3000) {
            return ZoomMode.LARGE_110;
        } else {
            return ZoomMode.LARGE_125;
        }

    }

    public void putZoomMode(ZoomMode zoomMode) {
        Preferences appearanceNode = getAppearanceThemeRootNode();
        appearanceNode.put(APPEARANCE_ZOOM_MODE, zoomMode.name());
    }

    @Override
    public void saveLastUsedChartTheme(String themeName) {
        Preferences themesRootNode = getAppearanceThemeRootNode();
        themesRootNode.put(SELECTED_DEFAULT_THEME, themeName);
    }



    @Override
    public String loadLastUsedChartTheme() {
        // Returned as is if an exception is thrown before any other name is assigned, or if no
        // appearance theme manager is available.
        String themeName = IChartTheme.Predefined.RED_GREEN_ON_WHITE.getName();
        try {
            Preferences themesRootNode = getAppearanceThemeRootNode();
            String savedChartThemeName = themesRootNode.get(SELECTED_DEFAULT_THEME, null);
            // A saved name wins only if the chart theme manager does not treat it as a default. A
            // saved default, or no saved name, is replaced by the default chart theme for the
            // current platform theme, so a saved default light theme still yields the dark default
            // while the platform is DARK.
            if(savedChartThemeName != null && !ChartThemeManager.getInstance().isDefault(savedChartThemeName)){
                themeName = savedChartThemeName;
            } else {
                IAppearanceThemeManager appThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
                if (appThemeManager != null) {
                    AppearanceTheme platformTheme = appThemeManager.getCurrentTheme();
                    switch (platformTheme) {
                        case LIGHT:
                            themeName = ChartThemeManager.getDefaultLightTheme().getName();
                            break;
                        case DARK:
                            themeName = ChartThemeManager.getDefaultDarkTheme().getName();
                            break;
                        case DARK_BLUE:
                            themeName = ChartThemeManager.getDefaultDarkBlueTheme().getName();
                            break;
                        default:
                            themeName = ChartThemeManager.getDefaultLightTheme().getName();
                            break;
                    }

                }
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return themeName;
    }



}
