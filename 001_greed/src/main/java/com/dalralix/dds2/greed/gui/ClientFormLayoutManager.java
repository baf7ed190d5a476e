package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.gui.component.DockingSplitPane;
import com.dalralix.dds2.greed.gui.component.chart.BottomContainerController;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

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

    /** Puts the left column and the split of the top and bottom areas into the window. */
    public void layoutComponents() {
        Container contentPane = clientForm.getContentPane();
        contentPane.removeAll();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(leftContainerController.getContentPanel(), BorderLayout.WEST);
        contentPane.add(getCenterComponent(), BorderLayout.CENTER);
        contentPane.revalidate();
        contentPane.repaint();
    }

    /** What fills the window beside the left column. */
    protected Component getCenterComponent() {
        return splitPane;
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
