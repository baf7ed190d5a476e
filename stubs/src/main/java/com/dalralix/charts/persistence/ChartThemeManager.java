// Stand-in for the charts library's theme manager: the three predefined chart themes, one per platform theme.
package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public final class ChartThemeManager {

    private static final ChartThemeManager INSTANCE = new ChartThemeManager();

    private String defaultThemeName = IChartTheme.Predefined.RED_GREEN_ON_WHITE.getName();
    private IChartTheme theme = getDefaultLightTheme();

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

    /** The theme that new charts take. */
    public IChartTheme getTheme() {
        return theme;
    }

    public void setDefaultThemeName(String themeName) {
        defaultThemeName = themeName;
    }

    /** Makes the theme named by setDefaultThemeName the one that new charts take; an unknown name is ignored. */
    public void setDefaultTheme() {
        for (IChartTheme.Predefined predefined : IChartTheme.Predefined.values()) {
            if (predefined.getName().equals(defaultThemeName)) {
                theme = theme(predefined);
            }
        }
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

    private static IChartTheme theme(IChartTheme.Predefined predefined) {
        Map<IChartTheme.ColoredElement, Color> colors = new EnumMap<>(IChartTheme.ColoredElement.class);
        Color background = predefined == IChartTheme.Predefined.RED_GREEN_ON_WHITE ? Color.WHITE
                : predefined == IChartTheme.Predefined.RED_GREEN_ON_BLACK ? Color.BLACK : new Color(0, 0, 64);
        Color foreground = background == Color.WHITE ? Color.DARK_GRAY : Color.LIGHT_GRAY;
        for (IChartTheme.ColoredElement element : IChartTheme.ColoredElement.values()) {
            colors.put(element, element.name().startsWith("ORDER_SELL") ? Color.RED : new Color(0, 160, 0));
        }
        colors.put(IChartTheme.ColoredElement.BACKGROUND, background);
        colors.put(IChartTheme.ColoredElement.AXIS_LABEL_FOREGROUND, foreground);
        colors.put(IChartTheme.ColoredElement.CANDLE_BEAR, Color.RED);
        colors.put(IChartTheme.ColoredElement.OHLC, foreground);
        colors.put(IChartTheme.ColoredElement.OHLC_BACKGROUND, background);
        colors.put(IChartTheme.ColoredElement.SECOND_INSTRUMENT, Color.BLUE);
        colors.put(IChartTheme.ColoredElement.THIRD_INSTRUMENT, Color.ORANGE);
        colors.put(IChartTheme.ColoredElement.FOURTH_INSTRUMENT, Color.MAGENTA);
        colors.put(IChartTheme.ColoredElement.FIFTH_INSTRUMENT, Color.CYAN);
        return new Theme(predefined.getName(), colors);
    }

    /** A named set of colours. */
    private static final class Theme implements IChartTheme {
        private final String name;
        private final Map<ColoredElement, Color> colors;

        Theme(String name, Map<ColoredElement, Color> colors) {
            this.name = name;
            this.colors = colors;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Color getColor(ColoredElement element) {
            return colors.get(element);
        }

        @Override
        public IChartTheme clone() {
            return new Theme(name, new EnumMap<>(colors));
        }
    }
}
