/*
 * Closes the editor widget shown in the chart dockable with a given panel id. It takes the layout
 * manager from `GreedContext`, asks its chart controller for the dockable, and, when that dockable
 * holds an `EditorWidget`, closes the widget by its UUID through the frames controller. A missing
 * dockable or a non-editor dockable does nothing. Any `Throwable` is logged and swallowed, so
 * callers never see a failure.
 */
package com.dalralix.dds2.greed.services;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.service.IEditorService;
import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Component;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorService implements IEditorService {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(EditorService.class);

    @Override
    public void closeEditor(int panelId) {
        try {
            // A missing or differently typed "layoutManager" entry raises an exception here that
            // the catch below turns into a log entry.
            IChartTabsAndFramesController chartTabsAndFramesController = ((ClientFormLayoutManager) GreedContext.get("layoutManager")).getChartTabsController();
            IDockable dockable = chartTabsAndFramesController.getDockable(panelId);
            if (dockable != null) {
                Component component = dockable.getContent();
                if (component != null && component instanceof EditorWidget) {
                    EditorWidget editorWidget = (EditorWidget) dockable.getContent();
                    UUID uuid = editorWidget.getUUID();

                    // The widget is closed by its UUID through the frames controller, not by
                    // acting on the dockable directly.
                    GreedContext.getFramesController().closeWidget(uuid);
                }
            }
        } catch (Throwable e) {
            LOGGER.error("Cannot close editor. " + e.getMessage(), e);
        }
    }
}
