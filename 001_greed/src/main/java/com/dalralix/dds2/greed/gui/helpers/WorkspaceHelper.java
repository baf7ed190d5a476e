/*
 * Carries out the workspace jobs through the layout manager given at construction, which is the
 * only state kept. Chart jobs go to its chart tabs controller. The orders views and the recent
 * indicators are reached through GreedContext instead: the client form and the workspace tree.
 */
package com.dalralix.dds2.greed.gui.helpers;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;

import javax.swing.SwingUtilities;

/**
 * The workspace jobs of the main window, done on its layout manager.
 */
public class WorkspaceHelper implements IWorkspaceHelper {

    private final ClientFormLayoutManager layoutManager;

    public WorkspaceHelper(ClientFormLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void showChart(Instrument instrument, boolean newChart) {
        // A chart opened here always starts as one-hour time bars on the bid side, with a fresh id
        // from the shared chart id sequence; the inverse of newChart is passed on to addChart.
        ChartBean chartBean = new ChartBean(IdManager.getInstance().getNextChartId(), instrument,
            new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR), OfferSide.BID);
        layoutManager.getChartTabsController().addChart(chartBean, !newChart);
    }

    @Override
    public boolean isLoadingWorkspace() {
        return layoutManager.isLoadingWorkspace();
    }

    /** The orders provider has taken the account state already; the views show it again. */
    @Override
    public void syncOrdersViews(PackedAccountInfoMessage packedAccountInfo) {
        // The client form is fetched on the calling thread, but the panels are refreshed later on
        // the Swing event thread. Each panel is checked for null there, since either may be
        // absent.
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        SwingUtilities.invokeLater(() -> {
            if (clientForm.getOrdersPanel() != null) {
                clientForm.getOrdersPanel().refresh();
            }
            if (clientForm.getPositionsPanel() != null) {
                clientForm.getPositionsPanel().refresh();
            }
        });
    }

    @Override
    public void addRecentIndTreeNode(IndicatorWrapper indicatorWrapper) {
        WorkspaceJTree workspaceJTree = GreedContext.getWorkspaceJTree();
        workspaceJTree.getWorkspaceRoot().getIndicatorsNode().addRecentIndicator(indicatorWrapper.getName());
        // Reloading only the indicators node makes the tree read its children again, so the new
        // recent entry shows without rebuilding the whole tree.
        workspaceJTree.getModel().reload(workspaceJTree.getWorkspaceRoot().getIndicatorsNode());
    }

    @Override
    public void selectTabForSelectedNode(WorkspaceJTree workspaceJTree) {
        Object node = workspaceJTree.getLastSelectedPathComponent();
        if (node instanceof ChartTreeNode) {
            layoutManager.getChartTabsController().selectChartPanel(((ChartTreeNode) node).getChartId());
        } else if (node instanceof AbstractServiceTreeNode && layoutManager.getChartTabsController().getEditorPanelByPanelId(((AbstractServiceTreeNode<?>) node).getId()) != null) {
            layoutManager.getChartTabsController().selectChartPanel(((AbstractServiceTreeNode<?>) node).getId());
        }
    }
}
