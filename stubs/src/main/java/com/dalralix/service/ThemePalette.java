// Part of the UI library stand-in: the colours of the dark themes, made from the look-and-feel colours of the light one.
package com.dalralix.service;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;

final class ThemePalette {

    /** The light colours of the look-and-feel keys, kept while a dark theme is shown. */
    private static final Map<Object, Object> LIGHT_DEFAULTS = new HashMap<>();
    /** The light background and foreground of each component that was darkened. */
    private static final Map<Component, Color[]> LIGHT_COMPONENTS = new WeakHashMap<>();
    /** The light colour of each dark one, for the components made while a dark theme was shown. */
    private static final Map<Color, Color> TO_LIGHT = new HashMap<>();
    private static boolean dark;

    private ThemePalette() {
    }

    /**
     * Dark themes turn the look-and-feel backgrounds dark and the foregrounds light, in the
     * defaults and in the components that show them; the colours a component sets itself stay.
     */
    static synchronized void apply(IAppearanceThemeManager.AppearanceTheme theme) {
        boolean toDark = theme == IAppearanceThemeManager.AppearanceTheme.DARK || theme == IAppearanceThemeManager.AppearanceTheme.DARK_BLUE;
        if (toDark == dark) {
            return;
        }
        dark = toDark;
        if (dark) {
            for (Object key : UIManager.getDefaults().keySet().toArray()) {
                Object value = UIManager.get(key);
                Color darkColor = value instanceof Color ? toDark(String.valueOf(key), (Color) value) : null;
                if (darkColor != null) {
                    TO_LIGHT.putIfAbsent(darkColor, (Color) value);
                    LIGHT_DEFAULTS.put(key, value);
                    UIManager.put(key, new ColorUIResource(darkColor));
                } else if (value instanceof List && String.valueOf(key).endsWith(".gradient")) {
                    // the look and feel paints buttons and bars with these colours over their backgrounds
                    List<Object> gradient = new ArrayList<Object>();
                    for (Object part : (List<?>) value) {
                        gradient.add(part instanceof Color ? new ColorUIResource(toDark("background", (Color) part)) : part);
                    }
                    LIGHT_DEFAULTS.put(key, value);
                    UIManager.put(key, gradient);
                }
            }
        } else {
            for (Map.Entry<Object, Object> entry : LIGHT_DEFAULTS.entrySet()) {
                UIManager.put(entry.getKey(), entry.getValue());
            }
            LIGHT_DEFAULTS.clear();
        }
        for (Window window : Window.getWindows()) {
            recolor(window);
            window.repaint();
        }
        if (!dark) {
            LIGHT_COMPONENTS.clear();
        }
    }

    private static void recolor(Component component) {
        if (dark) {
            Color background = component.isBackgroundSet() ? component.getBackground() : null;
            Color foreground = component.isForegroundSet() ? component.getForeground() : null;
            Color[] light = new Color[] {background instanceof UIResource ? background : null, foreground instanceof UIResource ? foreground : null};
            if (light[0] != null) {
                component.setBackground(new ColorUIResource(toDark("background", light[0])));
            }
            // text stays dark on a background that the component or its parents keep light
            if (light[1] != null && level(shownBackground(component)) < 128) {
                component.setForeground(new ColorUIResource(toDark("foreground", light[1])));
            } else {
                light[1] = null;
            }
            if (light[0] != null || light[1] != null) {
                LIGHT_COMPONENTS.put(component, light);
            }
        } else {
            Color[] light = LIGHT_COMPONENTS.get(component);
            Color background = component.isBackgroundSet() ? component.getBackground() : null;
            Color foreground = component.isForegroundSet() ? component.getForeground() : null;
            if (background instanceof UIResource) {
                Color lightBackground = light != null && light[0] != null ? light[0] : TO_LIGHT.get(background);
                if (lightBackground != null) {
                    component.setBackground(lightBackground);
                }
            }
            if (foreground instanceof UIResource) {
                Color lightForeground = light != null && light[1] != null ? light[1] : TO_LIGHT.get(foreground);
                if (lightForeground != null) {
                    component.setForeground(lightForeground);
                }
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                recolor(child);
            }
        }
    }

    /** The background the component is seen on: its own when it paints it, else that of the nearest parent that does. */
    private static Color shownBackground(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if ((!(c instanceof JComponent) || c.isOpaque()) && c.getBackground() != null) {
                return c.getBackground();
            }
        }
        return Color.WHITE;
    }

    private static int level(Color color) {
        return (color.getRed() + color.getGreen() + color.getBlue()) / 3;
    }

    /** Null for a key that is no background or foreground colour. */
    private static Color toDark(String key, Color color) {
        String name = key.toLowerCase();
        boolean grey = Math.max(color.getRed(), Math.max(color.getGreen(), color.getBlue()))
            - Math.min(color.getRed(), Math.min(color.getGreen(), color.getBlue())) < 24;
        int level = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
        if (name.contains("background") || name.endsWith("bg") || name.endsWith(".selected") || name.endsWith(".select")) {
            return grey ? gray(40 + (255 - level) / 4) : scale(color, 0.45f);
        }
        if (name.contains("foreground") || name.endsWith("fg")) {
            return grey ? gray(225 - level / 4) : new Color(255 - (255 - color.getRed()) / 2, 255 - (255 - color.getGreen()) / 2, 255 - (255 - color.getBlue()) / 2);
        }
        return null;
    }

    private static Color gray(int level) {
        return new Color(level, level, level);
    }

    private static Color scale(Color color, float factor) {
        return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor), (int) (color.getBlue() * factor));
    }
}
