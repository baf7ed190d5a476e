/*
 * Shows the workspace tree in a left-area widget: the tree is the instance held by GreedContext
 * rather than one made here, its popup listener is installed on it, and it is wrapped in a
 * WorkspaceTreePanel that becomes the content.
 */
package com.dalralix.dds2.greed.gui.component.widget.navigator;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreePanel;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreePopupListener;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

/**
 * The navigator on the left: the workspace tree of strategies, indicators, plugins and charts,
 * with its menus.
 */
public class NavigatorWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;

    private final WorkspaceTreePanel workspaceTreePanel;

    public NavigatorWidget(Integer panelId) {
        super(panelId, "tab.navigator");
        containerType = ContainerType.LEFT;
        WorkspaceJTree workspaceJTree = GreedContext.getWorkspaceJTree();
        // Installed on the shared tree itself, before it is wrapped in the panel.
        WorkspaceTreePopupListener.install(workspaceJTree);
        workspaceTreePanel = new WorkspaceTreePanel(workspaceJTree);
        setContentPanel(workspaceTreePanel);
    }
}
