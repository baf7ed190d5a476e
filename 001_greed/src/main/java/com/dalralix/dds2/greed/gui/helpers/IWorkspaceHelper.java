package com.dalralix.dds2.greed.gui.helpers;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;

/**
 * Workspace jobs that the menus, the tree and the charts ask of the main window's layout.
 */
public interface IWorkspaceHelper {

    /** Shows a chart of the instrument: selects an open one, or opens a new one. */
    void showChart(Instrument instrument, boolean newChart);

    /** True while a workspace is being loaded into the window. */
    boolean isLoadingWorkspace();

    /** Brings the orders and positions views in line with the account state the server sent. */
    void syncOrdersViews(PackedAccountInfoMessage packedAccountInfo);

    /** Records an indicator as recently used. */
    void addRecentIndTreeNode(IndicatorWrapper indicatorWrapper);

    /** Brings up the chart or editor tab of the node selected in the tree. */
    void selectTabForSelectedNode(WorkspaceJTree workspaceJTree);
}
