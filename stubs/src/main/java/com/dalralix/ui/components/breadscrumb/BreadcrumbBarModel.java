// Stand-in for the UI library's breadcrumb model: the path of items from the root to the current one.
package com.dalralix.ui.components.breadscrumb;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BreadcrumbBarModel<T> {
    private final List<T> path = new ArrayList<>();
    private final List<ChangeListener> listeners = new ArrayList<>();

    public List<T> getPath() {
        return new ArrayList<>(path);
    }

    /** Replaces the path and tells the listeners. */
    public void setPath(List<T> newPath) {
        path.clear();
        path.addAll(newPath);
        fireStateChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Told when an item of the path is chosen; the path is cut after it. */
    public void itemSelected(int index) {
        setPath(new ArrayList<>(path.subList(0, index + 1)));
    }

    protected void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged(event);
        }
    }
}
