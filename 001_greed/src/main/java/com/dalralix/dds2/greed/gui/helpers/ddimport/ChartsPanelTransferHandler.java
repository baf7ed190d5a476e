/*
 * Handles drops onto the chart area: custom indicator ids, built-in indicator names and instrument
 * arrays are handled here, and any other flavor goes to the parent's file-list import. Indicator
 * drops are looked up in the workspace tree, which is reached through the JForex layout manager
 * taken from GreedContext. The matching add-to-chart tree action is then queued on the event
 * thread, together with the sub-panel under the drop point. Instrument drops replace a chart's
 * instrument, open new chart tabs, or add instruments into one chart up to five. Which of these
 * happens depends on whether the target is a ChartWidget and whether the drop action is MOVE. New
 * charts take their settings from createChartBean.
 */
package com.dalralix.dds2.greed.gui.helpers.ddimport;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsActionAdapter;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.ticker.InstrumentsTransferable;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.ITreeAction;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.docking.components.tabbedpane.CustomTabbedPane;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * 
 * Class that receives in "paste data" methods and actually performs the drop operation.<br>
 * Class handles indicator movements in charts and also <b> defining charts panel as transfer handler </b>
 */
public class ChartsPanelTransferHandler extends ClientFormTransferHandler {
    
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 2269486471720167999L;

    @Override
    public boolean canImport(TransferSupport supp) {
        // Only drag-and-drop is accepted, so clipboard paste into a chart is rejected here before
        // any flavor is checked.
        if (!supp.isDrop()) {
            return false;
        }
        supp.setShowDropLocation(true);
        
        // The indicator and instrument flavors are tested first. The parent is asked only when
        // none of them is offered, so only then is its file-list check made and the drop action
        // forced to COPY.
        return supp.isDataFlavorSupported(WorkspaceJTreeTransferHandler.IND_IDS_FLAVOR)
                || supp.isDataFlavorSupported(WorkspaceJTreeTransferHandler.IND_NAMES_FLAVOR)
                || supp.isDataFlavorSupported(InstrumentsTransferable.INSTRUMENTS_FLAVOR)
                || super.canImport(supp);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean importData(final TransferSupport supp) {
        // Rechecks with this class's canImport, so a paste or an unknown flavor fails before
        // GreedContext is touched.
        if (!canImport(supp)) {
            return false;
        }
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
        // The workspace tree and the chart tabs controller come only from the JForex layout
        // manager, so any other layout manager refuses the drop.
        if (!(layoutManager instanceof JForexClientFormLayoutManager)) {
            return false;
        }
        JForexClientFormLayoutManager jforexLayoutManager = (JForexClientFormLayoutManager) layoutManager;
        Transferable t = supp.getTransferable();
        try {
            // Only the first supported flavor is handled, in the order ids, names, instruments. If
            // its data is not the expected array type, control reaches the final return false and
            // does not try the next flavor.
            if (supp.isDataFlavorSupported(WorkspaceJTreeTransferHandler.IND_IDS_FLAVOR)) {
                Object transferData = t.getTransferData(WorkspaceJTreeTransferHandler.IND_IDS_FLAVOR);
                if (transferData instanceof Integer[]) {
                    final Integer[] indIds = (Integer[]) transferData;
                    List<CustIndTreeNode> indNodes = new ArrayList<CustIndTreeNode>();
                    
                    final WorkspaceJTree workspaceJTree = jforexLayoutManager.getWorkspaceJTree();
                    WorkspaceRootNode rootNode = workspaceJTree.getWorkspaceRoot();
                    
                    IndicatorsNode indicatorsNode = rootNode.getIndicatorsNode();
                    
                    // Ids that do not resolve to a CustIndTreeNode are skipped silently. If none
                    // resolve, the list stays empty and the drop is refused.
                    for (Integer indId : indIds) {
                        WorkspaceTreeNode serviceNode = indicatorsNode.getServiceByPanelId(indId);
                        if (serviceNode instanceof CustIndTreeNode) {
                            indNodes.add((CustIndTreeNode) serviceNode);
                        }
                    }
                    
                    if (!indNodes.isEmpty()) {
                        final int subPanelId;
                        // A drop on a ChartWidget first selects that chart in the tabs controller
                        // and passes the sub-panel under the drop point. A drop anywhere else
                        // passes -1 as the sub-panel.
                        if (supp.getComponent() instanceof ChartWidget) {
                            int chartId = ((ChartWidget) supp.getComponent()).getPanelId();
                            jforexLayoutManager.getChartTabsController().selectChartPanel(chartId);
                            subPanelId = ((ChartWidget) supp.getComponent()).getSubPanelAt(supp.getDropLocation().getDropPoint());
                        } else {
                            subPanelId = -1;
                        }
                        
                        final ITreeAction action = jforexLayoutManager.getTreeActionFactory().createAction(TreeActionType.ADD_CUST_IND_TO_CHART);
                        // The action runs later on the event queue, after this method has already
                        // returned true. It works on the node list and sub-panel captured here.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                for (CustIndTreeNode indNode : indNodes) {
                                    action.execute(indNode, subPanelId); 
                                }                           
                            }
                        });
                        return true;
                    }
                }
            } else if (supp.isDataFlavorSupported(WorkspaceJTreeTransferHandler.IND_NAMES_FLAVOR)) {
                Object transferData = t.getTransferData(WorkspaceJTreeTransferHandler.IND_NAMES_FLAVOR);
                if (transferData instanceof String[]) {
                    final String[] indNames = (String[]) transferData;
                    List<DukaIndTreeNode> indNodes = new ArrayList<DukaIndTreeNode>();
                    final WorkspaceJTree workspaceJTree = jforexLayoutManager.getWorkspaceJTree();
                    WorkspaceRootNode rootNode = workspaceJTree.getWorkspaceRoot();
                    
                    IndicatorsNode indicatorsNode = rootNode.getIndicatorsNode();
                    
                    // Same flow as the id branch, but built-in indicators are looked up by name
                    // and must be DukaIndTreeNode instances.
                    for (String indName : indNames) {
                        WorkspaceTreeNode serviceNode = indicatorsNode.getIndicatorByName(indName);
                        if (serviceNode instanceof DukaIndTreeNode) {
                            indNodes.add((DukaIndTreeNode) serviceNode);
                        }
                    }
                    
                    if (!indNodes.isEmpty()) {
                        final int subPanelId;
                        if (supp.getComponent() instanceof ChartWidget) {
                            int chartId = ((ChartWidget) supp.getComponent()).getPanelId();
                            jforexLayoutManager.getChartTabsController().selectChartPanel(chartId);
                            subPanelId = ((ChartWidget) supp.getComponent()).getSubPanelAt(supp.getDropLocation().getDropPoint());
                        } else {
                            subPanelId = -1;
                        }
                        
                        // Uses the built-in indicator action, ADD_DUKA_IND_TO_CHART, instead of
                        // the custom one.
                        final ITreeAction action = jforexLayoutManager.getTreeActionFactory().createAction(TreeActionType.ADD_DUKA_IND_TO_CHART);
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                for (DukaIndTreeNode indNode : indNodes) {
                                    action.execute(indNode, subPanelId); 
                                }                           
                            }
                        });
                        return true;
                    }
                }
            } else if (supp.isDataFlavorSupported(InstrumentsTransferable.INSTRUMENTS_FLAVOR)) {
                Object transferData = t.getTransferData(InstrumentsTransferable.INSTRUMENTS_FLAVOR);
                if (transferData instanceof Instrument[]) {
                    final Instrument[] instruments = (Instrument[]) transferData;
                    
                    ChartTabsAndFramesController chartTabsController = jforexLayoutManager.getChartTabsController();
                    DDSChartsController ddsChartsController = DDSChartsControllerImpl.getInstance();
                    if (supp.getComponent() instanceof ChartWidget) {
                        int chartId = ((ChartWidget) supp.getComponent()).getPanelId();
                        chartTabsController.selectChartPanel(chartId);
                        // A MOVE onto a chart swaps that chart's instrument when exactly one
                        // instrument is dropped. With several instruments, each one opens its own
                        // new chart tab and the target chart is left unchanged.
                        if (supp.getDropAction() == MOVE) {
                            // case when we have just a single instrument
                            if (instruments.length == 1) {
                                ((ChartWidget)supp.getComponent()).changeInstrument(instruments[0]);
                                return true;
                            }
                            // case when we have several instruments opened in a new tabs
                            for (Instrument instrument : instruments) {
                                ChartBean chartBean = createChartBean(instrument);
                                chartTabsController.addChart(chartBean, true);
                            }
                        } else {
                            // For other actions, the instruments go into this chart. A working
                            // copy of its current instruments is used to skip duplicates and to
                            // stop once five are present. For example, a chart holding A, with A,
                            // B and C dropped, ends with A, B and C.
                            List<Instrument> chartInstruments = new ArrayList<Instrument>(Arrays.asList(ddsChartsController.getInstruments(chartId)));
                            for (int i = 0; i < instruments.length; i++) {
                                // to avoid adding the same instruments
                                if (chartInstruments.size() >= 5) {
                                    break;
                                }
                                if (!chartInstruments.contains(instruments[i])) {                            
                                    ddsChartsController.addInstrument(chartId, instruments[i], null);
                                    chartInstruments.add(instruments[i]);
                                }                            
                            }
                        }
                        
                    } else {
                        
                        if (supp.getDropAction() == MOVE) {
                            // Finds the component under the drop point and climbs to its enclosing
                            // CustomTabbedPane, if there is one, to decide where the new charts
                            // go.
                            Component componentAt = SwingUtilities.getDeepestComponentAt(supp.getComponent(),
                                    supp.getDropLocation().getDropPoint().x,
                                    supp.getDropLocation().getDropPoint().y);
                            CustomTabbedPane tabbedPane = (CustomTabbedPane) SwingUtilities.getAncestorOfClass(CustomTabbedPane.class, componentAt);
                            if (tabbedPane == null) {
                                // With no tabbed pane under the drop point, each instrument opens
                                // a new chart through addChart(bean, true).
                                for (Instrument instrument : instruments) {
                                    ChartBean chartBean = createChartBean(instrument);
                                    chartTabsController.addChart(chartBean, true);
                                }
                                return true;
                            } else {
                                Component selectedComponent = tabbedPane.getSelectedComponent();
                                // When the pane's selected tab is a widget, each new chart is
                                // added using that widget's panel id. Otherwise they are added the
                                // same way as with no pane.
                                if (selectedComponent instanceof IWidget) {
                                    for (Instrument instrument : instruments) {
                                        ChartBean chartBean = createChartBean(instrument);
                                        chartTabsController.addChart(chartBean, ((IWidget) selectedComponent).getPanelId());
                                    }
                                } else {
                                    for (Instrument instrument : instruments) {
                                        ChartBean chartBean = createChartBean(instrument);
                                        chartTabsController.addChart(chartBean, true);
                                    }
                                }
                                return true;
                            }
                        } else {
                            // A non-MOVE drop outside a chart opens one new chart for the first
                            // instrument only. The remaining instruments are then added into that
                            // same chart.
                            ChartBean chartBean = createChartBean(instruments[0]);
                            chartTabsController.addChart(chartBean, true);
                            
                            if (instruments.length > 1) {
                                // The new chart's instruments are read back by its bean id, and
                                // the rest are added with the same five-instrument cap and
                                // duplicate check. For example, seven distinct instruments give
                                // the first one plus four more, because the loop breaks when the
                                // size reaches 5.
                                int chartId = chartBean.getId();
                                List<Instrument> chartInstruments = new ArrayList<Instrument>(Arrays.asList(ddsChartsController.getInstruments(chartId)));
                                for (int j = 1; j < instruments.length; j++) {
                                    // to avoid adding the same instruments
                                    if (chartInstruments.size() >= 5) {
                                        break;
                                    }
                                    if (!chartInstruments.contains(instruments[j])) {                            
                                        ddsChartsController.addInstrument(chartId, instruments[j], null);
                                        chartInstruments.add(instruments[j]);
                                    }                            
                                }
                            }
                            return true;
                        }
                    }
                    
                    // Reached after the multi-instrument MOVE loop and the add-to-chart loop when
                    // the drop landed on a ChartWidget.
                    return true;
                }
            } else {
                // File lists and any flavor accepted only by the parent are imported by
                // ClientFormTransferHandler.
                return super.importData(supp);
            }
        } catch (UnsupportedFlavorException e) {
            // A flavor that vanished or an I/O failure while reading the transfer data rejects the
            // drop.
            return false;
        } catch (IOException e) {
            return false;
        }
        
        // Reached when the transfer data had the wrong type or no indicator node matched.
        return false;
    }
    
    /**
     * @param instrument instrument that should be added to chart
     * @return chart bean that was created for specified instrument
     */
    private ChartBean createChartBean(Instrument instrument) {
        // Prefers the last used chart settings, converted for the given instrument. Without them,
        // it builds a BID chart with the next chart id from IdManager and the first stored period.
        // That path expects restoreChartPeriods to return at least one period, because get(0)
        // throws on an empty list.
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        LastUsedChartBean lastUsedChartBean = clientSettingsStorage.getLastUsedChartBean();
        if (lastUsedChartBean != null) {
            return DDSChartsActionAdapter.convertToChartBean(lastUsedChartBean, instrument);
        }
        List<JForexPeriod> periods = clientSettingsStorage.restoreChartPeriods();
        JForexPeriod period = periods.get(0);
        return new ChartBean(IdManager.getInstance().getNextChartId(), instrument, period, OfferSide.BID);          
    }
}
