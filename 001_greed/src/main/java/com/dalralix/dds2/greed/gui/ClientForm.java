package com.dalralix.dds2.greed.gui;

import javax.swing.JFrame;

/**
 * The platform's main window, registered in GreedContext under CLIENT_GUI by the start.
 */
public class ClientForm extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Group of the window's three dockable trees and name of its node in the stored workspace. */
    public static final String ID = "ClientForm";

    private volatile boolean disposed;

    public ClientForm(String title) {
        super(title);
    }

    public String getId() {
        return ID;
    }

    /** True once the window has been disposed of; it is not shown again. */
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        super.dispose();
    }
}
