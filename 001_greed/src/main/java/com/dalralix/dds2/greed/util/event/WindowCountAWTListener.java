/*
 * Listens to AWT window events and, when a JFrame is opened, closed or deactivated, asks the
 * client form's status bar to recount frames. It holds no state beyond the form passed in at
 * construction.
 */
package com.dalralix.dds2.greed.util.event;

import com.dalralix.dds2.greed.gui.ClientForm;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * AWTEventListener implementation that updates the status bar frame count
 * on frame window events
 */
public class WindowCountAWTListener implements AWTEventListener {
    private final ClientForm clientForm;

    public WindowCountAWTListener(ClientForm clientForm) {
        this.clientForm = clientForm;
    }

    @Override
    public void eventDispatched(AWTEvent evt) {
        switch (evt.getID()) {
            case WindowEvent.WINDOW_OPENED:
            case WindowEvent.WINDOW_CLOSED:
            case WindowEvent.WINDOW_DEACTIVATED:
                ComponentEvent cev = (ComponentEvent) evt;
                // Other window kinds such as dialogs are ignored, and the status bar may not exist
                // yet during startup, hence the null check.
                if (cev.getComponent() instanceof JFrame && clientForm.getStatusBar() != null)
                    clientForm.getStatusBar().updateFrameCount();
                break;
        }
    }
}
