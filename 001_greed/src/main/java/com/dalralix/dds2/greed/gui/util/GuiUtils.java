package com.dalralix.dds2.greed.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Small Swing helpers used by the platform's widgets and listeners.
 */
public final class GuiUtils {

    private GuiUtils() {
    }

    /** The window that holds the component, or the component itself when it is a window; null for null. */
    public static Window getWindowAncestor(Component component) {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /** Fixes the component to one size by setting its minimum, preferred and maximum sizes alike. */
    public static void setAllSizes(JComponent component, Dimension size) {
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
    }

    /** The popup menu that is showing in any window of the application, or null when none is. */
    public static JPopupMenu getPopupShown() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                JPopupMenu popup = findShowingPopup(window);
                if (popup != null) {
                    return popup;
                }
            }
        }
        return null;
    }

    private static JPopupMenu findShowingPopup(Container container) {
        for (Component child : container.getComponents()) {
            if (!child.isShowing()) {
                continue;
            }
            if (child instanceof JPopupMenu) {
                return (JPopupMenu) child;
            }
            if (child instanceof Container) {
                JPopupMenu popup = findShowingPopup((Container) child);
                if (popup != null) {
                    return popup;
                }
            }
        }
        return null;
    }
}
