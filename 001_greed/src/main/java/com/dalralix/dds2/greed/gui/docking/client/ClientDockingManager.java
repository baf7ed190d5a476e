/*
 * Manages the docking layout of one frame: it wraps IWidget instances in dockables with headers
 * and popup menus, places them in the dockable tree, wires each widget type to the rest of the
 * client, and saves or restores the layout with each widget's properties under Preferences. Adding
 * a widget goes createDockable, then fillDockableFromWidget, then placement and extraDecorations,
 * then render. restoreState runs clearDocking, loads the tree layout, gives fresh ids to widgets
 * whose stored id is already taken, rebuilds widgets by reflection, drops those that cannot load,
 * then decorates and renders. Ids are shared through the IdManager singleton, and collaborators
 * such as "layoutManager" and "settingsStorage" are looked up by key in GreedContext.
 */
package com.dalralix.dds2.greed.gui.docking.client;

import com.dalralix.api.impl.util.ComponentDownloaderUtils;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListenerAdapter;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeSettingsBean;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.RunPluginTaskAction;
import com.dalralix.dds2.greed.gui.component.tree.actions.visualforex.StrategyRetriever;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.component.widget.navigator.NavigatorWidget;
import com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget;
import com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget;
import com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget;
import com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.popup.AbstractDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.BottomDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.ChartDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.NavigatorDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.PluginDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.DefaultDockingManager;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DockingManager
 * uses for managing all docking operations (creating/restoring dockables and storing/loading docking settings)
 *
 */
public class ClientDockingManager extends DefaultDockingManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientDockingManager.class);


    /**
     * Passes its storage manager to the superclass and supplies the history manager whose layout
     * snapshot is cleared after the tree changes.
     */
    private IFrameworkFacade frameworkFacade;

    /**
     * Creates the empty dockables and is handed to the popup menu builders.
     */
    private IComponentFacade componentFacade;


    public ClientDockingManager(IDockableTree dockableTree, IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        // The superclass keeps this storage manager, and getStorageManager returns it.
        super(dockableTree, frameworkFacade.getStorageManager());
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = componentFacade;
    }


    /**
     * Creates and adds new dockable with default position (CENTER)
     *
     * @param content - instance of IWidget
     */
    public void createAndAddDockable(Object content) {
        // A null target makes the new dockable go next to the last selected dockable.
        createAndAddDockable(content, null, Position.CENTER);
    }


    /**
     * Create and add new dockable with given position
     *
     * @param content - instance of IWidget
     * @param dockableWhereToAdd - dockable where should be added, if null, the dockable is placed at the last selected one
     * @param position - position where to add dockable
     */
    public void createAndAddDockable(Object content, IDockable dockableWhereToAdd, Position position) {
        // Content is typed as Object, so a non-widget is rejected here, before the tree is
        // touched.
        if (!(content instanceof IWidget)) {
            throw new IllegalArgumentException("Content should be the instance of " + IWidget.class.getSimpleName());
        }
        IDockable dockable = createDockable((IWidget) content);
        // This runs after createDockable, so it replaces the LEFT position that
        // fillDockableFromWidget sets.
        dockable.setPosition(position);
        if (dockableWhereToAdd == null) {
            getDockableTree().placeDockableToLastSelected(dockable, position, 0.5);
        } else {
            getDockableTree().placeDockable(dockableWhereToAdd, dockable, 0.5);
        }
        // Decorations run after placement and header setup because they read the dockable's
        // header, and for charts update it through the layout manager.
        extraDecorations(dockable, (IWidget) content);
        getDockableTree().render();
        // Runs after render, so the cleared snapshot follows the layout that already includes the
        // new dockable.
        frameworkFacade.getHistoryManager().clearLayoutSnapshot(getDockableTree());
    }


    /**
     * Create dockable for given IWidget
     *
     * @param widget - instance of IWidget
     *
     * @return - instance of {@link IDockable}
     */
    private IDockable createDockable(IWidget widget) {
        IDockable dockable = componentFacade.createDockable();
        // The dockable takes the widget's UUID as its ID, and fillDockableFromWidget checks that
        // the two still match.
        dockable.setID(widget.getUUID());

        // The header comes from the framework singleton's component facade, not from the
        // componentFacade field.
        ClientDockableHeader header =
                        (ClientDockableHeader) DockingFramework.getInstance().getComponentFacade().createDockableHeader();
        header.init(widget);
        dockable.setHeader(header);
        // The header and dockable are linked both ways before filling, because
        // fillDockableFromWidget reads the header back from the dockable.
        header.setDockable(dockable);
        fillDockableFromWidget(dockable, widget);


        // Reserving the panel id keeps restoreState and later id allocation from handing the same
        // id to another widget.
        IdManager.getInstance().reserveChartId(widget.getPanelId());
        return dockable;
    }


    /**
     * Fill dockable from widget
     */
    private void fillDockableFromWidget(IDockable dockable, IWidget widget) {
        IDockableHeader header = dockable.getHeader();
        // The title is localized before it is read; a null title leaves the header title as it
        // was.
        widget.localizeTitle();
        if (widget.getTitle() != null) {
            header.setTitle(widget.getTitle());
        }

        AbstractDockablePopupMenuBuilder builder = getPopupMenuBuilder(widget.getClass());

        // The builder is given both facades, the dockable and the widget to build the tab's popup
        // menu.
        header.setTabbedPopupMenu(builder.build(frameworkFacade, componentFacade, dockable, widget));

        // The header is rendered only after its title and popup menu are set.
        header.render();

        dockable.setContent(widget.getComponent());
        dockable.setPosition(Position.LEFT);

        // If the IDs differ, the mismatch is logged and the dockable is forced to the widget's
        // UUID, so the widget's UUID always wins.
        if (!Objects.equals(dockable.getID(), widget.getUUID())) {
            LOGGER.error("Different UUID for container and content!");
            dockable.setID(widget.getUUID());
        }
    }


    /**
     * Retrieves dockable popup menu wrapper by dockable content class
     */
    private AbstractDockablePopupMenuBuilder getPopupMenuBuilder(Class clazz) {
        // Classes are compared exactly, so a subclass of ChartWidget falls to the bottom builder;
        // a MessagesWidget, for example, also gets BottomDockablePopupMenuBuilder.
        if (clazz.equals(ChartWidget.class)) {
            return new ChartDockablePopupMenuBuilder();
        } else if (clazz.equals(EditorWidget.class) || clazz.equals(ViewerWidget.class)) {
            return new DockablePopupMenuBuilder();
        } else if (clazz.equals(PluginWidget.class)) {
            return new PluginDockablePopupMenuBuilder();
        } else if (clazz.equals(NavigatorWidget.class)) {
            return new NavigatorDockablePopupMenuBuilder();

        } else {
            return new BottomDockablePopupMenuBuilder();
        }
    }


    /**
     * Apply extra decorations for all dockables at the current tree {@link ClientDockableTree}
     */
    private void extraDecorations() {
        // Used by restoreState after checkDockablesForNullContent, so that content removed for
        // being null is not cast and decorated here.
        for (IDockable dockable : getAllDockables()) {
            extraDecorations(dockable, (IWidget) dockable.getContent());
        }
    }


    /**
     * Apply extra decorations for dockable
     *
     * @param dockable - instance of {@link IDockable}
     * @param widget - content of the dockable
     */
    private void extraDecorations(IDockable dockable, IWidget widget) {
        // Each widget type gets its own wiring; types not listed get no extra decoration.
        if (widget instanceof EditorWidget) {
            EditorWidget panel = (EditorWidget) widget;
            panel.setDockableHeader((ClientDockableHeader) dockable.getHeader());
            // When the editor's file changes, the workspace service is renamed unless the settings
            // bean marks a new strategy (a null bean counts as not new), then the frame title and
            // the undocked frame titles are set from the file name.
            panel.addFileChangeListener(new FileChangeListenerAdapter() {
                public void fileChanged(File file, FileChangeSettingsBean fileChangeSettingsBean) {
                    // The panel id and layout manager are looked up when the event fires, not when
                    // the listener is attached.
                    int panelId = widget.getPanelId();
                    ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
                    if (fileChangeSettingsBean == null || !fileChangeSettingsBean.isNewStrategy()) {
                        layoutManager.getChartTabsController().getWorkspaceController().renameServiceByName(panelId, file);
                    }
                    GreedContext.getFramesController().getDockableById(panelId).setTitle(file.getName());
                    layoutManager.getUndockedFramesController().updateUndockedFramesTitles();
                }
            });
        } else if (widget instanceof ChartWidget) {
            ChartWidget chartWidget = (ChartWidget) widget;
            chartWidget.setDockableHeader((ClientDockableHeader) dockable.getHeader());
            // The chart is registered as a progress listener under its panel id, its chart bean is
            // applied to the toolbar, and then the header is updated through the chart tabs
            // controller.
            DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get("chartsController");
            ddsChartsController.addProgressListener(chartWidget.getPanelId(), chartWidget);
            chartWidget.getChartToolBar().applyChartBean(chartWidget.getChartBean());
            ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
            layoutManager.getChartTabsController().updateChartHeader(dockable);
        } else if (widget instanceof MessagesWidget) {
            configureMessagesPanel(dockable, (MessagesWidget)widget);
        } else if (widget instanceof ViewerWidget) {
            ViewerWidget panel = (ViewerWidget) widget;
            panel.setDockableHeader((ClientDockableHeader) dockable.getHeader());
            // Starts a StrategyRetriever for the viewer's bean with the SOURCE file type.
            new StrategyRetriever(panel.getBean(), ComponentDownloaderUtils.FileType.SOURCE).execute();
        } else if (widget instanceof HistoricalTesterWidget) {
            // The tester's strategy test panel is registered with the bottom container controller
            // under the widget's panel id.
            HistoricalTesterWidget testerWidget = (HistoricalTesterWidget)widget;
            ((JForexClientFormLayoutManager)GreedContext.get("layoutManager")).getBottomContainerController().putTesterPanel(widget.getPanelId(), testerWidget.getStrategyTestPanel());
        } else if (widget instanceof PluginWidget) {
            PluginWidget pluginWidget = (PluginWidget) widget;
            // A plugin not flagged to run on platform start gets no decoration at all.
            if (!pluginWidget.isRunOnPlatformStart()) {
                return;
            }
            int serviceId = pluginWidget.getServiceId();
            JForexClientFormLayoutManager clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
            try {
                // If reserveIdPair throws IllegalStateException, the plugin is not started and no
                // error is logged.
                clientFormLayoutManager.getIGUIManager().reserveIdPair(pluginWidget.getTitle(), serviceId, pluginWidget.getPanelId());
            } catch (IllegalStateException e) {
                return;
            }
            WorkspaceJTree workspaceJTree = clientFormLayoutManager.getWorkspaceJTree();
            WorkspaceRootNode workspaceRootNode = (WorkspaceRootNode) workspaceJTree.getModel().getRoot();
            // The plugin tree node is looked up by the service id, under the plugins node of the
            // workspace tree root.
            PluginTreeNode pluginTreeNode = (PluginTreeNode) workspaceRootNode.getPluginsNode().getServiceByPanelId(serviceId);
            new RunPluginTaskAction(false).execute(pluginTreeNode);
        }
    }

    /**
     * A null header is skipped, so the close button state and the message panel's header link are
     * both left unset.
     */
    protected void configureMessagesPanel(IDockable dockable, MessagesWidget pnlMessages) {
        ClientDockableHeader tabComponent = ((ClientDockableHeader)dockable.getHeader());
        if (tabComponent != null) {
            // The close button is enabled only when the messages widget allows closing.
            tabComponent.setCloseButtonEnabled(pnlMessages.isCloseAllowed());
            pnlMessages.getMessagePanel().setDockableHeader(tabComponent);
        }
    }

    /**
     * Gets dockable and cast to the client dockable
     */
    @Override
    public ClientDockable getDockableByUUID(UUID id) {
        // The superclass result is cast, so a dockable that is not a ClientDockable throws
        // ClassCastException; null passes through.
        return (ClientDockable) super.getDockableByUUID(id);
    }


    /**
     * Restore state of client docking
     */
    public void restoreState() {
        // Clearing first disposes the widgets of the current layout before the stored one is
        // loaded into the same tree.
        clearDocking();
        Preferences framesNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        // The path is FRAME_SETTINGS, then the tree's group, then the container type title;
        // saveState writes under the same path.
        Preferences frameNode = framesNode
            .node(getFrameId())
            .node(getDockableTree().getContainerType().getTitle());

        Preferences treeNode = frameNode.node(SettingsNode.DOCKING_SECTION.getTagTitle());
        // Fills the tree with dockables from the stored layout; they have IDs but no content until
        // the loop further down.
        DockingFramework.getInstance().getFrameworkFacade().getStorageManager().load(dockableTree, treeNode, false);
        Preferences widgetsNode = frameNode.node(SettingsNode.WIDGET_SECTION.getTagTitle());

        List<IDockable> dockables = getDockableTree().getAllTreeDockables();
        // An empty stored layout returns early, with no decoration or render.
        if (dockables.size() == 0) {
            return;
        }

        Map<UUID, Properties> widgetsProperties = new HashMap<UUID, Properties>();
        List<IDockable> dockablesWithExistingIds = new ArrayList<IDockable>();
        // First pass: each dockable's properties are loaded by its UUID. A missing or non-numeric
        // "id" makes parseInt throw, and nothing in this loop catches it. The first dockable with
        // a free id reserves it; a later one with a reserved id is queued for renumbering. Two
        // stored widgets with id 5 leave the second one in the list.
        for (IDockable dockable : dockables) {
            Properties widgetProperties = clientSettingsStorage.load(dockable.getID(), widgetsNode);
            widgetsProperties.put(dockable.getID(), widgetProperties);
            int id = Integer.parseInt(widgetProperties.getProperty("id"));
            if (IdManager.getInstance().isIdReserved(id)) {
                dockablesWithExistingIds.add(dockable);
            } else {
                IdManager.getInstance().reserveChartId(id);
            }
        }
        // Second pass: each queued dockable gets a copy of its properties with a new id and a new
        // UUID.
        for (IDockable dockable : dockablesWithExistingIds) {
            Properties newProperties = new Properties();
            Properties widgetProperties = widgetsProperties.get(dockable.getID());
            for (Map.Entry<Object, Object> entry : widgetProperties.entrySet()) {
                newProperties.put(entry.getKey(), entry.getValue());
            }
            int oldId = Integer.parseInt(widgetProperties.getProperty("id"));
            UUID oldUUID = dockable.getID();
            Object oldClassId = widgetProperties.getProperty(oldUUID + ".class");
            // The class property is compared with the registry key string, not a Java class name.
            boolean isChartWidget = oldClassId.equals("ChartWidget.ID");
            int newId = IdManager.getInstance().getNextChartId();
            if (isChartWidget) {
                Preferences chartsNode = PreferenceUtils.getNode(SettingsNode.CHARTS);
                try {
                    // For charts, ids that already have a chart preferences node are skipped. If
                    // the next id is 7 and node "7" exists, 8 is tried, and so on. A failed check
                    // is logged, and the last id drawn is kept.
                    while (chartsNode.nodeExists(String.valueOf(newId))) {
                        newId = IdManager.getInstance().getNextChartId();
                    }
                } catch (Throwable t){
                    LOGGER.error(t.getLocalizedMessage(), t);
                }
            }
            // The UUID is name-based on the id's decimal string, so id 8 always gives the same
            // UUID.
            UUID newUUID = UUID.nameUUIDFromBytes(String.valueOf(newId).getBytes());
            IdManager.getInstance().reserveChartId(newId);
            dockable.setID(newUUID);
            newProperties.setProperty("uuid", newUUID.toString());
            newProperties.setProperty("id", String.valueOf(newId));
            // The class entry moves from the old UUID key to the new one, because loadWidget looks
            // it up as the dockable's UUID plus ".class".
            newProperties.setProperty(newUUID + ".class", String.valueOf(oldClassId));
            newProperties.remove(oldUUID + ".class");
            LOGGER.error("Found ID duplicate: " + oldUUID + " for " + oldClassId + ". New ID: " + newUUID.toString());
            // Stored under the new UUID so that the third pass finds it through dockable.getID();
            // the entry under the old UUID stays in the map unused.
            widgetsProperties.put(newUUID, newProperties);

            // The chart's settings node is copied from the old id to the new id, so the renumbered
            // chart keeps its settings; the old node is left in place.
            if (isChartWidget) {
                Preferences chartsNode = PreferenceUtils.getNode(SettingsNode.CHARTS);
                Preferences oldNode = chartsNode.node(String.valueOf(oldId));
                Preferences newNode = chartsNode.node(String.valueOf(newId));
                try {
                    PreferencesStorage.deepCopy(oldNode, newNode);
                } catch (BackingStoreException e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
            }
        }

        // Third pass: each dockable has its own catch, so one failure does not stop the rest; a
        // dockable that fails here keeps null content and is removed by
        // checkDockablesForNullContent.
        for (int i = 0; i < dockables.size(); i++) {
            IDockable dockable = dockables.get(i);
            try {
                Properties widgetProperties = widgetsProperties.get(dockable.getID());
                // A dockable whose widget is not allowed to load is removed from the tree.
                if (!canLoad(dockable.getID(), widgetProperties)) {
                    getDockableTree().removeDockable(dockable, false);
                } else {
                    IWidget widget = loadWidget(dockable.getID(), widgetProperties);
                    if (widget == null) {
                        String classname = widgetProperties.getProperty(dockable.getID() + ".class");
                        LOGGER.error("Widget isn't loaded. ID: " + dockable.getID() + ", type: " + classname);
                        getDockableTree().removeDockable(dockable, false);
                    } else {
                        // Builds the header the same way createDockable does, but the dockable
                        // keeps the ID taken from storage or set during renumbering.
                        ClientDockableHeader header =
                                (ClientDockableHeader) DockingFramework.getInstance().getComponentFacade().createDockableHeader();
                        header.init(widget);
                        dockable.setHeader(header);
                        header.setDockable(dockable);
                        fillDockableFromWidget(dockable, widget);
                        IdManager.getInstance().reserveChartId(widget.getPanelId());
                    }
                }
            } catch (Throwable e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }

        // Runs before extraDecorations, which casts each dockable's content to IWidget.
        checkDockablesForNullContent();
        extraDecorations();
        getDockableTree().render();
    }

    private void checkDockablesForNullContent() {
        List<IDockable> dockables = getDockableTree().getAllTreeDockables();
        Iterator<IDockable> iterator = dockables.iterator();
        // Each dockable with null content is logged, removed from the list through the iterator,
        // and removed from the tree.
        while (iterator.hasNext()) {
            IDockable dockable = iterator.next();
            if (dockable.getContent() == null) {
                LOGGER.error("Cannot load widget with UUID: " + dockable.getID());
                iterator.remove();
                getDockableTree().removeDockable(dockable, false);
            }
        }
    }

    private boolean canLoad(UUID uuid, Properties properties) {
        // A "restorable" value other than "true" (ignoring case) blocks loading; an absent value
        // does not.
        String restorable = (String) properties.get("restorable");
        if(restorable != null && !Boolean.valueOf(restorable)){
            return false;
        }

        // When strategies are allowed, every widget that passed the restorable check may load.
        if (CommonContext.isStrategyAllowed()) {
            return true;
        }

        String widgetClassName = properties.getProperty(uuid + ".class");
        if (widgetClassName == null) {
            return false;
        }

        // A class name not registered in GreedContext makes equals throw on null; restoreState
        // catches it, and the dockable is later removed as null content.
        Class<IWidget> widgetClass = (Class) GreedContext.get(widgetClassName);
        // Without strategy permission only chart, positions, summary and orders widgets load, plus
        // a messages widget whose messagesCustomerId is "-1"; an EditorWidget, for example,
        // returns false.
        if (widgetClass.equals(ChartWidget.class) || widgetClass.equals(PositionsWidget.class) ||
                widgetClass.equals(SummaryWidget.class) || widgetClass.equals(OrdersWidget.class)) {
            return true;
        }
        if (widgetClass.equals(MessagesWidget.class) && "-1".equals(properties.getProperty("messagesCustomerId"))) {
            return true;
        }
        return false;
    }

    /**
     * Load widget with given uuid from its properties
     */
    private IWidget loadWidget(UUID uuid, Properties properties) {
        try {
            String widgetClassName = properties.getProperty(uuid + ".class");
            if (widgetClassName != null) {
                Class<IWidget> widgetClass = (Class) GreedContext.get(widgetClassName);
                if (widgetClass == null) {
                    LOGGER.error("Unable to load widget with name: " + widgetClassName);
                    return null;
                }
                // The widget is built through its Integer constructor with the stored id, and then
                // its state is filled from the same properties.
                int oldWidgetId = Integer.valueOf(properties.getProperty("id"));
                IWidget widget = widgetClass.getConstructor(Integer.class).newInstance(oldWidgetId);
                widget.load(properties);
                // A container type mismatch is only logged; the widget is still returned and used.
                if (!getDockableTree().getContainerType().equals(widget.getContainerType())) {
                    LOGGER.error(widget.getContainerType() + " container type at the tree with "
                            + getDockableTree().getContainerType() + "type. Widget class: " + widget.getClass());
                }
                return widget;
            } else {
                LOGGER.error("Unable to load widget # " + uuid + " no class property found");
            }
        } catch (Throwable ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
        }
        return null;
    }


    /**
     * Clear old docking
     */
    public void clearDocking() {
        List<IDockable> dockables = getAllDockables();
        if (dockables.size() > 0) {
            // The tree is cleared before the widgets are disposed; a widget whose dispose throws,
            // including for null content, is logged at debug level and skipped.
            getDockableTree().clear();
            for (IDockable dockable : dockables) {
                IWidget widget = (IWidget) dockable.getContent();
                try {
                    widget.dispose();
                } catch (Throwable ex) {
                    LOGGER.debug(ex.getMessage(), ex);
                }
            }
            getDockableTree().render();
        }
        // The snapshot is cleared even when there were no dockables.
        frameworkFacade.getHistoryManager().clearLayoutSnapshot(dockableTree);
    }


    /**
     * Retrieves tree as {@link ClientDockableTree}
     */
    public ClientDockableTree getDockableTree() {
        return (ClientDockableTree) dockableTree;
    }

    /**
     * Gets the frame id, which is the group of the dockable tree
     */
    private String getFrameId() {
        // The tree's group serves as the frame's node name under FRAME_SETTINGS.
        return getDockableTree().getGroup();
    }

    /**
     * Save state of the client docking
     */
    public void saveState() {
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        Preferences widgetsNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        // The tree's monitor is held for the whole write, so other code synchronizing on the tree
        // waits until the widgets and layout are saved.
        synchronized (dockableTree) {
            Preferences treeNode = widgetsNode
                .node(getFrameId())
                .node(getDockableTree().getContainerType().getTitle())
                .node(SettingsNode.DOCKING_SECTION.getTagTitle());

            // The variable is reused; from here it points at the widget section beside the docking
            // section.
            widgetsNode = widgetsNode
                .node(getFrameId())
                .node(getDockableTree().getContainerType().getTitle())
                .node(SettingsNode.WIDGET_SECTION.getTagTitle());

            for (IDockable dockable : getAllDockables()) {
                IWidget widget = (IWidget) dockable.getContent();

                // A dockable with null content is logged by panel id, or by UUID when it has no
                // header, and is not saved.
                if (widget == null) {
                    ClientDockableHeader header = (ClientDockableHeader) dockable.getHeader();
                    if (header != null) {
                        LOGGER.error("Dockable has NULL content, id = " + header.getPanelId());
                    } else {
                        LOGGER.error("Dockable has NULL content, uuid = " + dockable.getID());
                    }
                    continue;
                }
                Properties properties = new Properties();
                try {
                    // The two steps are caught separately, so properties are still stored even if
                    // widget.save fails partway.
                    widget.save(properties);
                } catch (Throwable t) {
                    LOGGER.error(t.getLocalizedMessage(), t);
                }
                try {
                    clientSettingsStorage.save(dockable.getID(), properties, widgetsNode);
                } catch (Throwable t) {
                    LOGGER.error(t.getLocalizedMessage(), t);
                }
            }
            // The docking node is emptied before the layout is written, so entries from an earlier
            // save do not remain.
            PreferenceUtils.clearNode(treeNode);
            getStorageManager().save(dockableTree, treeNode);
        }
    }

    /**
     * Exposes the storage manager held by DefaultDockingManager.
     */
    public IStorageManager getStorageManager() {
        return storageManager;
    }

}
