package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;

import java.awt.BorderLayout;
import java.awt.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The left column with the navigator (workspace tree) under the order entry and instruments
 * panels, for the platform where strategies are allowed.
 */
public class LeftContainerControllerExtended extends LeftContainerController {

    private static final Logger LOGGER = LoggerFactory.getLogger(LeftContainerControllerExtended.class);

    private NavigatorWidgetPanel navigatorWidgetPanel;

    public LeftContainerControllerExtended(ClientDockingManager dockingManager, UndockedFramesController undockedFramesController) {
        super(dockingManager, undockedFramesController);
    }

    public NavigatorWidgetPanel getNavigatorWidgetPanel() {
        return navigatorWidgetPanel;
    }

    @Override
    protected void beforeRestore() {
        if (navigatorWidgetPanel == null) {
            navigatorWidgetPanel = new NavigatorWidgetPanel();
            navigatorWidgetPanel.addPropertyChangeListener(ILeftContainerPanel.OUTER_STATE, evt -> renderContentPanel());
        }
        super.beforeRestore();
    }

    /** The navigator goes below the rest: into the column, or into a split with the rest when the column is split. */
    @Override
    protected void renderContentPanel() {
        super.renderContentPanel();
        if (contentPanel.getLayout() instanceof BorderLayout) {
            Component rest = ((BorderLayout) contentPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            contentPanel.remove(rest);
            contentPanel.add(createSplitPane(rest, navigatorWidgetPanel, 0.7), BorderLayout.CENTER);
        } else {
            contentPanel.add(navigatorWidgetPanel, contentPanel.getComponentCount() - 1);
        }
        contentPanel.revalidate();
    }

    @Override
    public void saveState() {
        super.saveState();
        try {
            navigatorWidgetPanel.save();
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);
        }
    }
}
