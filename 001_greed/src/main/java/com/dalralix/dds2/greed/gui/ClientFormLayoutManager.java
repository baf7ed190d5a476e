package com.dalralix.dds2.greed.gui;

import com.dalralix.api.DataType;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.DockingSplitPane;
import com.dalralix.dds2.greed.gui.component.chart.BottomContainerController;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.dds2.greed.gui.helpers.WorkspaceHelper;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Lays out the main window: the left column (order entry, instruments and the left tree) beside a
 * split pane of the top (charts) and bottom (orders, positions, messages...) trees. It makes the
 * three trees of the window's group, their docking managers and the controllers of the areas.
 * The docking framework must be set up before.
 */
public class ClientFormLayoutManager {

    /** Share of the height the top area gets at the start. */
    private static final double TOP_PROPORTION = 0.65;

    protected final ClientForm clientForm;
    private final ClientDockableTree leftDockableTree;
    private final ClientDockableTree topDockableTree;
    private final ClientDockableTree bottomDockableTree;
    private final ClientDockingManager leftDockingManager;
    private final ClientDockingManager topDockingManager;
    private final ClientDockingManager bottomDockingManager;
    private final UndockedFramesController undockedFramesController;
    private final LeftContainerController leftContainerController;
    private final BottomContainerController bottomContainerController;
    private final ChartTabsAndFramesController chartTabsController;
    private final DockingSplitPane splitPane;
    private volatile boolean loadingWorkspace;
    /** Shows charts for the menus and the tree; set by the layout that owns a workspace. */
    protected IWorkspaceHelper workspaceHelper;

    public ClientFormLayoutManager(ClientForm clientForm) {
        this.clientForm = clientForm;
        IFrameworkFacade frameworkFacade = DockingFramework.getInstance().getFrameworkFacade();
        IComponentFacade componentFacade = DockingFramework.getInstance().getComponentFacade();

        leftDockableTree = createDockableTree(frameworkFacade, ContainerType.LEFT);
        topDockableTree = createDockableTree(frameworkFacade, ContainerType.TOP);
        bottomDockableTree = createDockableTree(frameworkFacade, ContainerType.BOTTOM);
        leftDockingManager = (ClientDockingManager) componentFacade.createDockingManager(leftDockableTree, null);
        topDockingManager = (ClientDockingManager) componentFacade.createDockingManager(topDockableTree, null);
        bottomDockingManager = (ClientDockingManager) componentFacade.createDockingManager(bottomDockableTree, null);

        undockedFramesController = new UndockedFramesController();
        leftContainerController = createLeftContainerController(leftDockingManager, undockedFramesController);
        chartTabsController = new ChartTabsAndFramesController(topDockingManager, undockedFramesController);
        bottomContainerController = new BottomContainerController(bottomDockingManager, undockedFramesController);

        splitPane = (DockingSplitPane) componentFacade.createSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(topDockableTree);
        splitPane.setBottomComponent(bottomDockableTree);
        splitPane.setProportion(TOP_PROPORTION);
        workspaceHelper = new WorkspaceHelper(this);
    }

    /** The trees of the main window share its group, so their layouts are stored under its id. */
    private ClientDockableTree createDockableTree(IFrameworkFacade frameworkFacade, ContainerType containerType) {
        ClientDockableTree tree = (ClientDockableTree) frameworkFacade.createDockableTree();
        tree.setGroup(clientForm.getId());
        tree.setContainerType(containerType);
        return tree;
    }

    protected LeftContainerController createLeftContainerController(ClientDockingManager dockingManager,
            UndockedFramesController undockedFramesController) {
        return new LeftContainerController(dockingManager, undockedFramesController);
    }

    /** Puts the left column and the split of the top and bottom areas into the window, above its status bar. */
    public void layoutComponents() {
        Container contentPane = clientForm.getContentPane();
        contentPane.add(getBodyComponent(), BorderLayout.CENTER);
        contentPane.revalidate();
        contentPane.repaint();
    }

    /**
     * Stores the whole window: its bounds, the layout and widgets of the three areas and the
     * undocked frames. Frames closed since the last store are dropped from it.
     */
    public void saveState() {
        Preferences framesNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        PreferenceUtils.clearNode(framesNode);
        Preferences frameNode = framesNode.node(clientForm.getId());
        Rectangle bounds = clientForm.getNormalBounds();
        frameNode.putInt(SettingsNode.FRAME_X.getTagTitle(), bounds.x);
        frameNode.putInt(SettingsNode.FRAME_Y.getTagTitle(), bounds.y);
        frameNode.putInt(SettingsNode.FRAME_WIDTH.getTagTitle(), bounds.width);
        frameNode.putInt(SettingsNode.FRAME_HEIGHT.getTagTitle(), bounds.height);
        frameNode.putInt(SettingsNode.FRAME_EXTENDED_STATE.getTagTitle(), clientForm.getExtendedState());
        leftContainerController.saveState();
        chartTabsController.saveState();
        bottomContainerController.saveState();
        undockedFramesController.saveState();
    }

    /**
     * Builds the window from the stored workspace; an area with nothing stored gets its default
     * widgets.
     */
    public void restoreState() {
        loadingWorkspace = true;
        try {
            Preferences frameNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node(clientForm.getId());
            int width = frameNode.getInt(SettingsNode.FRAME_WIDTH.getTagTitle(), 0);
            if (width > 0) {
                clientForm.setBounds(frameNode.getInt(SettingsNode.FRAME_X.getTagTitle(), 0), frameNode.getInt(SettingsNode.FRAME_Y.getTagTitle(), 0),
                    width, frameNode.getInt(SettingsNode.FRAME_HEIGHT.getTagTitle(), 0));
                clientForm.setExtendedState(frameNode.getInt(SettingsNode.FRAME_EXTENDED_STATE.getTagTitle(), Frame.NORMAL));
            }
            leftContainerController.restoreState();
            chartTabsController.restoreState();
            bottomContainerController.restoreState();
            undockedFramesController.restoreState();
            bottomContainerController.checkUncloseableWidgets();
            if (topDockableTree.isEmpty() && undockedFramesController.getFrames(ContainerType.TOP).isEmpty()) {
                addDefaultChart();
            }
        } finally {
            loadingWorkspace = false;
        }
    }

    /** Replaces the workspace's layout by the default one; platformDefault adds the areas of its mode. */
    public void restoreDefault(boolean platformDefault) {
        clear();
        PreferenceUtils.clearNode(PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS));
        restoreState();
    }

    /** Closes every widget of the window and its undocked frames. */
    public void clear() {
        undockedFramesController.clearUndockedFrames();
        leftContainerController.dispose();
        chartTabsController.dispose();
        bottomContainerController.dispose();
    }

    /** A chart of the default instrument. */
    protected void addDefaultChart() {
        ChartBean chartBean = new ChartBean(IdManager.getInstance().getNextChartId(), GreedContext.getDefaultInstrument(),
            new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR), OfferSide.BID);
        chartTabsController.addChart(chartBean, false);
    }

    /** True while the window is built from a stored workspace. */
    public boolean isLoadingWorkspace() {
        return loadingWorkspace;
    }

    /** The left column beside the split of the top and bottom areas. */
    protected Component getBodyComponent() {
        JPanel body = new JPanel(new BorderLayout());
        body.add(leftContainerController.getContentPanel(), BorderLayout.WEST);
        body.add(splitPane, BorderLayout.CENTER);
        return body;
    }

    public ClientDockableTree getLeftDockableTree() {
        return leftDockableTree;
    }

    public ClientDockableTree getTopDockableTree() {
        return topDockableTree;
    }

    public ClientDockableTree getBottomDockableTree() {
        return bottomDockableTree;
    }

    public ClientDockingManager getLeftDockingManager() {
        return leftDockingManager;
    }

    public ClientDockingManager getTopDockingManager() {
        return topDockingManager;
    }

    public ClientDockingManager getBottomDockingManager() {
        return bottomDockingManager;
    }

    public UndockedFramesController getUndockedFramesController() {
        return undockedFramesController;
    }

    public LeftContainerController getLeftContainerController() {
        return leftContainerController;
    }

    public BottomContainerController getBottomContainerController() {
        return bottomContainerController;
    }

    public ChartTabsAndFramesController getChartTabsController() {
        return chartTabsController;
    }

    public IWorkspaceHelper getWorkspaceHelper() {
        return workspaceHelper;
    }

    /** The split of the top and bottom areas; maximized, the bottom area is out of sight. */
    public DockingSplitPane getSplitPane() {
        return splitPane;
    }
}
