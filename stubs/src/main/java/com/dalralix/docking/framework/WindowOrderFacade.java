// Stand-in for the docking library's window order: the docking windows, the most recently active first.
package com.dalralix.docking.framework;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

public class WindowOrderFacade {

    private final List<Window> windows = new ArrayList<Window>();

    private final WindowAdapter tracker = new WindowAdapter() {
        @Override
        public void windowActivated(WindowEvent e) {
            if (windows.remove(e.getWindow())) {
                windows.add(0, e.getWindow());
            }
        }

        @Override
        public void windowClosed(WindowEvent e) {
            // a window that is shown again (disposed only to change its decoration) stays
            if (!e.getWindow().isDisplayable()) {
                remove(e.getWindow());
            }
        }
    };

    public void add(Window window) {
        if (!windows.contains(window)) {
            windows.add(0, window);
            window.addWindowListener(tracker);
        }
    }

    public void remove(Window window) {
        windows.remove(window);
        window.removeWindowListener(tracker);
    }

    public <T extends Window> List<T> getWindowsOfClass(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Window window : windows) {
            if (type.isInstance(window)) {
                result.add(type.cast(window));
            }
        }
        return result;
    }
}
