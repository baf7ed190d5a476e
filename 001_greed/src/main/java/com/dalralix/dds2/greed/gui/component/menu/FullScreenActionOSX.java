/*
 * macOS variant of the full-screen action that hands every toggle and each window registration to
 * FullScreenOSXAdapter. It also swaps the shortcut for Ctrl plus the menu shortcut key plus F.
 * Windows are expected to pass through registerForFullScreenEvents before the adapter toggles
 * them.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.gui.component.menu.osx.FullScreenOSXAdapter;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullScreenActionOSX extends FullScreenAction {

    private static final long serialVersionUID = -2647009151608481111L;
    private static final Logger LOGGER = LoggerFactory.getLogger(FullScreenActionOSX.class);
    
    public FullScreenActionOSX() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Goes straight to the adapter for the focused window, skipping the base no-argument
        // toggle. The effect is the same.
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        FullScreenOSXAdapter.toggleFullScreen(window);
    }

    @Override
    public void toggleFullScreen(Window window) {
        FullScreenOSXAdapter.toggleFullScreen(window);
    }

    public String getFullScreenKyeStroke() {
        // Combines the platform menu shortcut mask, which is Command on macOS, with CTRL_MASK. The
        // final true makes it a key-release stroke. toString gives the KeyStroke's text form.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.CTRL_MASK, true).toString();
    }
    
    public String getFullScreenReadableValue() {
        return "Ctrl + \u2318 + F";
    }
    
    @Override
    public void registerForFullScreenEvents(Window window) {
        // Any exception from the adapter is logged rather than thrown, so building the window
        // carries on without full-screen support.
        try {
            FullScreenOSXAdapter.setFullScreedEnable(window);
        } catch(Exception exc) {
            LOGGER.error("Error while loading the OSXAdapter", exc);
        }
    }
}
