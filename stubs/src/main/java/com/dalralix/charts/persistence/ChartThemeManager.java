// Stand-in for the charts library's theme manager: the three predefined chart themes, one per platform theme.
package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;

public final class ChartThemeManager {

    private static final ChartThemeManager INSTANCE = new ChartThemeManager();

    private ChartThemeManager() {
    }

    public static ChartThemeManager getInstance() {
        return INSTANCE;
    }

    /** True for the name of a predefined theme. */
    public boolean isDefault(String themeName) {
        for (IChartTheme.Predefined predefined : IChartTheme.Predefined.values()) {
            if (predefined.getName().equals(themeName)) {
                return true;
            }
        }
        return false;
    }

    public static IChartTheme getDefaultLightTheme() {
        return theme(IChartTheme.Predefined.RED_GREEN_ON_WHITE);
    }

    public static IChartTheme getDefaultDarkTheme() {
        return theme(IChartTheme.Predefined.RED_GREEN_ON_BLACK);
    }

    public static IChartTheme getDefaultDarkBlueTheme() {
        return theme(IChartTheme.Predefined.RED_GREEN_ON_DARK_BLUE);
    }

    private static IChartTheme theme(final IChartTheme.Predefined predefined) {
        return new IChartTheme() {
            @Override
            public String getName() {
                return predefined.getName();
            }
        };
    }
}
