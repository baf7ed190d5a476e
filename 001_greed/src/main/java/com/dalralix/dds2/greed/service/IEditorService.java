package com.dalralix.dds2.greed.service;

/**
 * Closes the editor tabs of strategy, indicator and plug-in sources.
 */
public interface IEditorService {

    /** Closes the editor tab of that panel id; nothing happens when it is no editor. */
    void closeEditor(int panelId);
}
