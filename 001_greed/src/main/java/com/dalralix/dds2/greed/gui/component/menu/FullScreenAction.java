/*
 * Default full-screen action, bound to F11, that toggles whichever window currently has keyboard
 * focus. The toggle happens only when that window implements IFullScreenable. Subclasses swap in
 * other shortcut texts and a registration step.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.ui.components.IFullScreenable;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FullScreenAction extends AbstractAction {

    private static final long serialVersionUID = 1133042214009669169L;
    public static final String FULL_SCREEN_KEY = "fullscreen";
    
    @Override
    public void actionPerformed(ActionEvent e) {
        toggleFullScreen();
    }
    
    /**
     * When no window of this application has focus, the focused window is null, the instanceof
     * test fails, and nothing happens.
     */
    public void toggleFullScreen() {
        toggleFullScreen(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow());
    }

    /** Acts on the given window only if it is IFullScreenable. */
    public void toggleFullScreen(Window window) {
        if (window instanceof IFullScreenable) {
            ((IFullScreenable)window).toggleFullScreen();
        }
    }
    
    /**
     * Both the key-stroke text and the readable label are F11 here.
     */
    public String getFullScreenKyeStroke() {
        return "F11";
    }
    
    public String getFullScreenReadableValue() {
        return "F11";
    }

    /**
     * The base action needs no per-window setup, so this does nothing.
     */
    public void registerForFullScreenEvents(Window window) {
    }
}
