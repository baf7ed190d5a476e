package com.dalralix.dds2.greed.gui;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.PluginUserInterface;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.strategy.StrategyTestPanel;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionFactory;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.alerter.AlerterWidget;
import com.dalralix.dds2.greed.gui.component.widget.calendar.CalendarWidget;
import com.dalralix.dds2.greed.gui.component.widget.news.NewsWidget;
import com.dalralix.dds2.greed.gui.component.widget.remotestorage.RemoteStorageWidget;
import com.dalralix.dds2.greed.gui.component.widget.strategies.StrategiesWidget;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerControllerExtended;
import com.dalralix.dds2.greed.gui.helpers.ddimport.ChartsPanelTransferHandler;
import com.dalralix.dds2.greed.gui.helpers.ddimport.WorkspaceJTreeTransferHandler;
import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Component;
import java.util.function.IntFunction;

import javax.swing.JSplitPane;

/**
 * The layout of the main window with the strategy parts: the workspace tree in the left column,
 * the strategies, tester, news, calendar, remote storage and alerter panels in the bottom area.
 * The left column and the rest of the window share a split that can fold the column away.
 */
public class JForexClientFormLayoutManager extends ClientFormLayoutManager {

    /** The panel id of the strategies widget. */
    private static final int STRATEGIES_PANEL_ID = 5;
    private static final int CALENDAR_PANEL_ID = 7;
    private static final int ALERTER_PANEL_ID = 9;

    private final BodySplitPanel bodySplitPanel = new BodySplitPanel();
    private final WorkspaceNodeFactory workspaceNodeFactory;
    private TreeActionFactory treeActionFactory;
    private PluginUserInterface guiManager;

    public JForexClientFormLayoutManager(ClientForm clientForm) {
        super(clientForm);
        workspaceNodeFactory = new WorkspaceNodeFactory(getWorkspaceJTree().getWorkspaceRoot());
        getWorkspaceJTree().setDragEnabled(true);
        getWorkspaceJTree().setTransferHandler(new WorkspaceJTreeTransferHandler());
        // instruments dropped on the charts area outside a chart open charts of their own
        getTopDockableTree().setTransferHandler(new ChartsPanelTransferHandler());
    }

    @Override
    protected LeftContainerController createLeftContainerController(ClientDockingManager dockingManager,
            UndockedFramesController undockedFramesController) {
        if (CommonContext.isStrategyAllowed()) {
            return new LeftContainerControllerExtended(dockingManager, undockedFramesController);
        }
        return super.createLeftContainerController(dockingManager, undockedFramesController);
    }

    @Override
    protected Component getBodyComponent() {
        bodySplitPanel.setLeftComponent(getLeftContainerController().getContentPanel());
        bodySplitPanel.setRightComponent(getSplitPane());
        return bodySplitPanel;
    }

    /** The split of the left column and the rest of the window. */
    public BodySplitPanel getBodySplitPanel() {
        return bodySplitPanel;
    }

    public WorkspaceJTree getWorkspaceJTree() {
        return GreedContext.getWorkspaceJTree();
    }

    public WorkspaceNodeFactory getWorkspaceNodeFactory() {
        return workspaceNodeFactory;
    }

    public synchronized TreeActionFactory getTreeActionFactory() {
        if (treeActionFactory == null) {
            treeActionFactory = new TreeActionFactory(getWorkspaceJTree(), workspaceNodeFactory, getWorkspaceHelper());
        }
        return treeActionFactory;
    }

    /** The tabs and menus that plug-ins ask of the window. */
    public synchronized PluginUserInterface getIGUIManager() {
        if (guiManager == null) {
            guiManager = new PluginUserInterface(getChartTabsController(), getBottomContainerController(),
                getLeftContainerController(), clientForm.getMainMenu());
        }
        return guiManager;
    }

    /** The content of the strategies widget; null while it is closed. */
    public StrategiesContentPane getStrategiesPanel() {
        IWidget widget = getBottomContainerController().getPanelByPanelId(STRATEGIES_PANEL_ID);
        return widget instanceof StrategiesWidget ? ((StrategiesWidget) widget).getStrategiesContentPane() : null;
    }

    public void addStrategiesPanel() {
        addPanel(StrategiesWidget.class, id -> new StrategiesWidget(STRATEGIES_PANEL_ID));
    }

    public void closeStrategiesPanel() {
        closePanel(StrategiesWidget.class);
    }

    public void addNewsPanel() {
        addPanel(NewsWidget.class, NewsWidget::new);
    }

    public void closeNewsPanel() {
        closePanel(NewsWidget.class);
    }

    public void addCalendarPanel() {
        addPanel(CalendarWidget.class, id -> new CalendarWidget(CALENDAR_PANEL_ID));
    }

    public void closeCalendarPanel() {
        closePanel(CalendarWidget.class);
    }

    public void addRemoteStoragePanel() {
        addPanel(RemoteStorageWidget.class, RemoteStorageWidget::new);
    }

    public void closeRemoteStoragePanel() {
        closePanel(RemoteStorageWidget.class);
    }

    public void addAlerterPanel() {
        addPanel(AlerterWidget.class, id -> new AlerterWidget(ALERTER_PANEL_ID));
    }

    public void closeAlerterPanel() {
        closePanel(AlerterWidget.class);
    }

    /** Selects the open widget of that class in the bottom area, or adds a new one. */
    private void addPanel(Class<? extends IWidget> widgetClass, IntFunction<IWidget> factory) {
        IDockable dockable = findDockable(widgetClass);
        if (dockable != null) {
            getBottomContainerController().selectPanel(((IWidget) dockable.getContent()).getPanelId());
        } else {
            getBottomContainerController().addWidget(factory.apply(IdManager.getInstance().getNextChartId()));
        }
    }

    private void closePanel(Class<? extends IWidget> widgetClass) {
        IDockable dockable = findDockable(widgetClass);
        if (dockable != null) {
            GreedContext.getFramesController().closeWidget(dockable.getID());
        }
    }

    private static IDockable findDockable(Class<? extends IWidget> widgetClass) {
        for (IDockable dockable : GreedContext.getFramesController().getAllDockables()) {
            if (widgetClass.isInstance(dockable.getContent())) {
                return dockable;
            }
        }
        return null;
    }

    /** Opens a new strategy tester beside the given dockable (in the bottom area when null), under that id (a new one when negative). */
    public StrategyTestPanel addStrategyTesterPanel(int id, IDockable dockableWhereToAdd) {
        StrategyTestPanel strategyTestPanel = new StrategyTestPanel();
        getBottomContainerController().addTesterPanel(strategyTestPanel, id, dockableWhereToAdd);
        return strategyTestPanel;
    }

    public StrategyTestPanel getStrategyTestPanel(int strategyId, boolean includingBusy) {
        return getBottomContainerController().getStrategyTestPanel(strategyId, includingBusy);
    }

    public void selectStrategyTestPanel(StrategyTestPanel strategyTestPanel) {
        getBottomContainerController().selectStrategyTestPanel(strategyTestPanel);
    }

    @Override
    public void restoreDefault(boolean platformDefault) {
        super.restoreDefault(platformDefault);
        if (platformDefault && CommonContext.isStrategyAllowed()) {
            addStrategiesPanel();
        }
    }

    /** The split of the left column and the rest; the column is folded away when its divider is at the left edge. */
    public static class BodySplitPanel extends JSplitPane {

        private static final long serialVersionUID = 1L;

        BodySplitPanel() {
            super(JSplitPane.HORIZONTAL_SPLIT);
            setOneTouchExpandable(true);
            setContinuousLayout(true);
            setBorder(null);
        }

        /** The column keeps its own width while it is shown. */
        @Override
        public void doLayout() {
            Component left = getLeftComponent();
            if (left != null && getDividerLocation() > getInsets().left) {
                setDividerLocation(left.getPreferredSize().width + getInsets().left);
            }
            super.doLayout();
        }

        public boolean isExpanded() {
            Component left = getLeftComponent();
            // a divider not placed yet (-1) is not folded away
            int location = getDividerLocation();
            return left != null && left.isVisible() && (!isShowing() || location < 0 || location > getInsets().left);
        }
    }
}
