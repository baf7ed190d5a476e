package com.dalralix.dds2.greed.gui.alerts;

/**
 * Told of every alert that AlertsManager adds, edits or deletes.
 */
public interface AlertsListener {

    void alertAdded(Alert alert);

    void alertEdited(Alert alert);

    void alertDeleted(Alert alert);
}
