package com.dalralix.dds2.greed.gui.docking.listener;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Helper of WidgetSelectionListener: a mouse press inside a widget moves the keyboard focus into
 * that widget when the focus is elsewhere, so that the widget keys (Ctrl+W, Ctrl+Tab), which
 * look at the focus owner, act on the widget that was clicked.
 */
public class FocusAWTListener implements AWTEventListener {

    @Override
    public void eventDispatched(AWTEvent event) {
        if (!(event instanceof MouseEvent) || event.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }
        Component source = ((MouseEvent) event).getComponent();
        if (source == null) {
            return;
        }
        IWidget widget = source instanceof IWidget ? (IWidget) source
                : (IWidget) SwingUtilities.getAncestorOfClass(IWidget.class, source);
        if (widget == null || widget.getComponent() == null) {
            return;
        }
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner == null || !SwingUtilities.isDescendingFrom(focusOwner, widget.getComponent())) {
            if (!(source.isFocusable() && source.requestFocusInWindow())) {
                widget.getComponent().requestFocusInWindow();
            }
        }
    }
}
