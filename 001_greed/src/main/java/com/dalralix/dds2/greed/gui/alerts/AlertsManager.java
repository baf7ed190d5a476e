/*
 * Keeps the platform's price alerts in one lazily made instance and tells every registered
 * listener, synchronously on the caller's thread, of each alert it adds, edits or deletes. Alerts
 * are matched by id, so a duplicate is never added twice.
 */
package com.dalralix.dds2.greed.gui.alerts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform's price alerts; every change is told to the registered listeners.
 */
public class AlertsManager {

    private static AlertsManager instance;

    /**
     * Copy-on-write lists let a listener add or delete alerts while being notified; each loop
     * walks a snapshot.
     */
    private final List<Alert> alerts = new CopyOnWriteArrayList<>();
    private final List<AlertsListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized AlertsManager getInstance() {
        if (instance == null) {
            instance = new AlertsManager();
        }
        return instance;
    }

    /** Drops the alerts and listeners; the next getInstance starts empty. */
    public static synchronized void dispose() {
        instance = null;
    }

    public List<Alert> getAlerts() {
        // A copy, so callers cannot change the held list.
        return new ArrayList<>(alerts);
    }

    public boolean hasAlerts() {
        return !alerts.isEmpty();
    }

    public void addAlerts(List<Alert> newAlerts) {
        for (Alert alert : newAlerts) {
            // Alert.equals compares ids, so an alert already held is skipped and no listener hears
            // of it.
            if (!alerts.contains(alert)) {
                alerts.add(alert);
                for (AlertsListener listener : listeners) {
                    listener.alertAdded(alert);
                }
            }
        }
    }

    public void addAlert(Alert alert) {
        List<Alert> list = new ArrayList<>();
        list.add(alert);
        addAlerts(list);
    }

    public void editAlert(Alert alert) {
        if (alerts.contains(alert)) {
            for (AlertsListener listener : listeners) {
                listener.alertEdited(alert);
            }
        }
    }

    public void deleteAlert(Alert alert) {
        // remove is false for an absent alert, so a second delete tells no listener.
        if (alerts.remove(alert)) {
            for (AlertsListener listener : listeners) {
                listener.alertDeleted(alert);
            }
        }
    }

    public void registerAlertsListener(AlertsListener listener) {
        // A listener registered twice is kept once, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAlertsListener(AlertsListener listener) {
        listeners.remove(listener);
    }
}
