// Stand-in for the UI utility library's GuiUtils: the Swing helpers that the code calls.
package com.dalralix.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public final class GuiUtils {

    private GuiUtils() {
    }

    /**
     * Size that the HTML text needs when drawn in the component's font. With width true the
     * width is at most the given size and the text wraps to fit it; otherwise the height is.
     */
    public static Dimension getPreferredHtmlSize(JComponent component, String html, boolean width, int size) {
        View view = BasicHTML.createHTMLView(component, html == null ? "" : html);
        Insets insets = component.getInsets();
        int horizontal = insets.left + insets.right;
        int vertical = insets.top + insets.bottom;
        if (width) {
            view.setSize(Math.max(size - horizontal, 0), 0);
            int w = Math.min((int) Math.ceil(view.getPreferredSpan(View.X_AXIS)) + horizontal, size);
            view.setSize(Math.max(w - horizontal, 0), 0);
            return new Dimension(w, (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + vertical);
        }
        view.setSize(0, Math.max(size - vertical, 0));
        int h = Math.min((int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + vertical, size);
        return new Dimension((int) Math.ceil(view.getPreferredSpan(View.X_AXIS)) + horizontal, h);
    }

    /** The nearest frame or dialog that holds the component, or null when it is in none. */
    public static Window getWindowForComponent(Component component) {
        Component c = component;
        while (c != null && !(c instanceof Frame) && !(c instanceof Dialog)) {
            c = c.getParent();
        }
        return (Window) c;
    }

    /** Readable form of a hotkey, e.g. "Ctrl+Shift+F"; empty for none. */
    public static String keyStrokeToString(KeyStroke keyStroke) {
        if (keyStroke == null) {
            return "";
        }
        String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
        String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    /** Size of the screen area that windows may use, without task bars. */
    public static Dimension getMaximumDimension() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
    }

    /** Closes every open menu and popup menu. */
    public static void closeAllPopups() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }
}
