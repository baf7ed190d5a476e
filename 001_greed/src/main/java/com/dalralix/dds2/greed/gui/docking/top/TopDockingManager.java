/*
 * Manages the main docking area. It wraps IWidget objects into dockables with headers and popup
 * menus and places them in the dockable tree. It also saves and rebuilds the whole layout through
 * Preferences. Both createAndAddDockable and restoreState build a header, call
 * fillDockableFromWidget and then extraDecorations, which wires type-specific listeners through
 * objects looked up in GreedContext. restoreState clears the tree, loads the stored layout,
 * reserves every stored panel id and then builds each widget from its Properties by reflection,
 * giving duplicate UUIDs new ones. saveState writes each widget's Properties and then the tree
 * layout. Panel ids are reserved with the shared IdManager singleton both when dockables are
 * created and when they are restored.
 */
package com.dalralix.dds2.greed.gui.docking.top;

import com.dalralix.api.impl.util.ComponentDownloaderUtils;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListener;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.ChartsFrame;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.tree.actions.visualforex.StrategyRetriever;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget;
import com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingComponentFacade;
import com.dalralix.dds2.greed.gui.docking.popup.AbstractDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.BottomDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.ChartDockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenuBuilder;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.dds2.greed.gui.settings.SettingsNode;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.DefaultDockingManager;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top dockable's area manager
 */
public class TopDockingManager extends DefaultDockingManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(TopDockingManager.class);

    /**
     * Supplies the storage manager given to the superclass and the history manager used by
     * clearDocking, and is passed to every popup menu builder.
     */
    private IFrameworkFacade frameworkFacade;

    /**
     * Creates the bare dockables in createDockable; headers come from the framework singleton
     * instead.
     */
    private IComponentFacade componentFacade;

    public TopDockingManager(final IDockableTree dockableTree, final IFrameworkFacade frameworkFacade,
        final IComponentFacade componentFacade) {
        super(dockableTree, frameworkFacade.getStorageManager());
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = componentFacade;
    }

    /**
     * Adds at the center of the tree with no anchor dockable.
     */
    public void createAndAddDockable(final Object content, final ActionListener actionListener) {
        createAndAddDockable(content, null, Position.CENTER, actionListener);
    }

    /**
     * Any content that is not an IWidget throws IllegalArgumentException before the tree is
     * touched. With no anchor the dockable is added at the given position of the tree, otherwise
     * it is placed next to the anchor; both use a 0.5 split ratio. Decorations run after the
     * dockable is in the tree, and the tree is rendered once at the end.
     */
    public void createAndAddDockable(final Object content, final IDockable dockableWhereToAdd, final Position position,
        final ActionListener actionListener) {
        if (!(content instanceof IWidget)) {
            throw new IllegalArgumentException("Content should be the instance of IWidget");
        }
        IDockable dockable = createDockable((IWidget) content, actionListener);
        // Overrides the LEFT position that fillDockableFromWidget set inside createDockable.
        dockable.setPosition(position);
        if (dockableWhereToAdd == null) {
            dockableTree.addDockable(dockable, position, 0.5D);
        } else {
            dockableTree.placeDockable(dockableWhereToAdd, dockable, 0.5D);
        }
        extraDecorations(dockable, (IWidget) content);
        dockableTree.render();
    }

    /**
     * The dockable's ID is the widget's UUID, which is the key restoreState later uses to find the
     * widget's stored Properties. The header comes from the DockingFramework singleton's component
     * facade, cast to the client facade, not from the injected componentFacade.
     */
    private IDockable createDockable(final IWidget widget, final ActionListener actionListener) {
        IDockable dockable = componentFacade.createDockable();
        dockable.setID(widget.getUUID());
        IDockableHeader header = ((ClientDockingComponentFacade) DockingFramework.getInstance().getComponentFacade()).createDockableHeader(widget, actionListener);
        dockable.setHeader(header);
        header.setDockable(dockable);
        fillDockableFromWidget(dockable, widget);
        IdManager.getInstance().reserveChartId(widget.getPanelId());
        return dockable;
    }

    /**
     * The title is localized before it is read, and a null title leaves the header's title
     * unchanged. The header is rendered before the widget's component is set as content.
     */
    private void fillDockableFromWidget(final IDockable dockable, final IWidget widget) {
        IDockableHeader header = dockable.getHeader();
        widget.localizeTitle();
        if (widget.getTitle() != null) {
            header.setTitle(widget.getTitle());
        }
        AbstractDockablePopupMenuBuilder builder = getPopupMenuBuilder(widget.getClass());
        header.setTabbedPopupMenu(builder.build(frameworkFacade, componentFacade, dockable, widget));
        header.render();
        dockable.setContent(widget.getComponent());
        dockable.setPosition(Position.LEFT);
    }

    /**
     * Matches exact classes with equals, so a subclass of ChartWidget, EditorWidget or
     * ViewerWidget gets the bottom-area builder.
     */
    private AbstractDockablePopupMenuBuilder getPopupMenuBuilder(final Class clazz) {
        if (clazz.equals(ChartWidget.class)) {
            return new ChartDockablePopupMenuBuilder();
        } else if (clazz.equals(EditorWidget.class) ||
                   clazz.equals(ViewerWidget.class)) {
            return new DockablePopupMenuBuilder();
        } else {
            return new BottomDockablePopupMenuBuilder();
        }
    }

    /**
     * The instanceof chain handles only the first matching type. Widgets of any other type get no
     * extra setup.
     */
    private void extraDecorations(final IDockable dockable, final IWidget widget) {
        if (widget instanceof EditorWidget) {
            // Copied to a final local so the listener keeps the panel id the widget had when it
            // was decorated.
            final int panelId = widget.getPanelId();
            EditorWidget panel = (EditorWidget) widget;
            panel.addFileChangeListener(new FileChangeListener() {
                // When the edited file changes, the workspace service and the tab title for this
                // panel id are renamed after the new file.
                public void fileChanged(final File file) {
                    ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
                    layoutManager.getChartTabsController().getWorkspaceController().renameServiceByName(panelId, file);
                    layoutManager.getChartTabsController().setTabTitle(panelId, file.getName());

                }
            });
        } else if (widget instanceof ChartWidget) {
            ChartWidget chartWidget = (ChartWidget) widget;
            // The header cast requires a ClientDockableHeader, otherwise ClassCastException.
            chartWidget.setDockableHeader((ClientDockableHeader) dockable.getHeader());
            DDSChartsController ddsChartsController = (DDSChartsController) GreedContext.get("chartsController");
            // Registers the widget for progress events of its own panel id.
            ddsChartsController.addProgressListener(chartWidget.getPanelId(), chartWidget);
            chartWidget.getChartToolBar().applyChartBean(chartWidget.getChartBean());
            ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
            ((ChartTabsAndFramesController)layoutManager.getChartTabsController()).updateChartHeader(dockable);
        } else if (widget instanceof MessagesWidget) {
            configureMessagesPanel(dockable, (MessagesWidget)widget);
        } else if (widget instanceof ViewerWidget) {
            ViewerWidget panel= (ViewerWidget) widget;
            // Starts retrieving the source file for the viewer's bean.
            new StrategyRetriever(panel.getBean(), ComponentDownloaderUtils.FileType.SOURCE).execute();
        } else if (widget instanceof HistoricalTesterWidget) {
            // Requires the layout manager to be a JForexClientFormLayoutManager. The tester panel
            // is registered with the bottom container under the widget's panel id.
            HistoricalTesterWidget testerWidget = (HistoricalTesterWidget) widget;
            ((JForexClientFormLayoutManager) GreedContext.get("layoutManager")).getBottomContainerController().putTesterPanel(widget.getPanelId(), testerWidget.getStrategyTestPanel());
        }
    }

    /**
     * A null header skips all setup. The close button is enabled exactly when the messages widget
     * reports it visible, and the message panel gets the same header.
     */
    protected void configureMessagesPanel(IDockable dockable, MessagesWidget pnlMessages) {
        ClientDockableHeader tabComponent = (ClientDockableHeader)dockable.getHeader();
        if (tabComponent != null) {
            tabComponent.setCloseButtonEnabled(pnlMessages.isCloseButtonVisible());
            pnlMessages.getMessagePanel().setDockableHeader(tabComponent);
        }
    }

    /**
     * Narrows the result to ClientDockable; a dockable of another type makes the cast throw
     * ClassCastException.
     */
    @Override
    public ClientDockable getDockableByUUID(final UUID id) {
        return (ClientDockable) super.getDockableByUUID(id);
    }

    /**
     * Chooses the preferences key from the window holding the tree. Undocked frames and the client
     * form give their own id, and a ChartsFrame maps to the fixed key "ClientForm". A tree outside
     * any window, or in another window type, throws IllegalStateException.
     */
    private String getId() {
        Window window = SwingUtilities.getWindowAncestor(dockableTree.getComponent());
        if (window instanceof DockingUndockedJFrame) {
            DockingUndockedJFrame frame = (DockingUndockedJFrame) window;
            return frame.getId();
        } else if (window instanceof ClientForm) {
            ClientForm frame = (ClientForm) window;
            return frame.getId();
        } else if (window instanceof ChartsFrame) {
            return "ClientForm";
        } else {
            throw new IllegalStateException("unknown window type: " + (window == null ? "null" : window.getClass().getSimpleName()));
        }
    }

    /**
     * Reads frame settings, then the window key from getId(), then the container title. Under
     * that, the docking section holds the layout and the widget section holds one Properties set
     * per dockable UUID. Every stored id is reserved before any widget is built, so
     * getNextChartId, used for duplicates below, is only called after all stored ids are reserved.
     */
    public void restoreState(final ActionListener actionListener) {
        clearDocking();

        Preferences framesNode = PreferencesStorage.getNode(SettingsNode.FRAME_SETTINGS);
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        Preferences frameNode = framesNode.node(getId()).node(getDockableTree().getContainerType().getTitle());

        Preferences treeNode = frameNode.node(SettingsNode.DOCKING_SECTION.getTagTitle());
        // The dockables created by this load are read back below and matched to widget Properties
        // by their IDs.
        DockingFramework.getInstance().getFrameworkFacade().getStorageManager().load(dockableTree, treeNode, false);

        Preferences widgetsNode = frameNode.node(SettingsNode.WIDGET_SECTION.getTagTitle());

        List<IDockable> dockables = dockableTree.getAllTreeDockables();

        // An empty stored layout returns without rendering.
        if (dockables.size() == 0) {
            return;
        }

        Map<UUID, Properties> widgetsProperties = new HashMap<UUID, Properties>();

        for (IDockable dockable : dockables) {
            Properties widgetProperties = clientSettingsStorage.load(dockable.getID(), widgetsNode);
            widgetsProperties.put(dockable.getID(), widgetProperties);
            // This line is outside any try, so a missing or non-numeric "id" throws
            // NumberFormatException and ends the whole restore.
            int id = Integer.parseInt(widgetProperties.getProperty("id"));
            IdManager.getInstance().reserveChartId(id);
        }

        // An index loop lets the inner scan look only at later dockables. Any Throwable for one
        // dockable is logged and the loop moves to the next.
        for (int i = 0; i < dockables.size(); i++) {
            IDockable dockable = dockables.get(i);
            try {
                Properties widgetProperties = widgetsProperties.get(dockable.getID());
                // Dockables that may not be restored are removed from the tree before any
                // duplicate check or widget construction.
                if (!canLoad(dockable.getID(), widgetProperties)) {
                    dockableTree.removeDockable(dockable, false);
                    continue;
                }

                // check for duplicities
                for (int j = i + 1; j < dockables.size(); j++) {
                    IDockable nextDockable = dockables.get(j);

                    if (dockable.getID().equals(nextDockable.getID())) {
                        LOGGER.error("Found ID duplicate: " + nextDockable.getID());

                        //Create new properties for widget
                        Properties nextProperties = new Properties();
                        for (Map.Entry<Object, Object> entry : widgetProperties.entrySet()) {
                            nextProperties.put(entry.getKey(), entry.getValue());
                        }

                        //Create new ID for dockable widget
                        int newId = IdManager.getInstance().getNextChartId();
                        int oldId = Integer.parseInt(widgetProperties.getProperty("id"));
                        // getBytes uses the platform default charset.
                        UUID newUUID = UUID.nameUUIDFromBytes(String.valueOf(newId).getBytes());
                        //Set new id instead of duplicate in properties and in widget
                        nextDockable.setID(newUUID);
                        nextProperties.setProperty("uuid", newUUID.toString());
                        nextProperties.setProperty("id", String.valueOf(newId));

                        //Old class name for widget createing constructor in loadWidget()
                        Object oldClassId = widgetProperties.getProperty(dockable.getID() + ".class");

                        nextProperties.setProperty(newUUID + ".class", String.valueOf(oldClassId));
                        nextProperties.remove(dockable.getID()+ ".class");

                        //Save new property
                        widgetsProperties.put(newUUID, nextProperties);

                        //Creat new CHartNode for duplicated widget
                        if (oldClassId.equals("ChartWidget.ID")) {
                            Preferences chartsNode = PreferencesStorage.getNode(SettingsNode.CHARTS);
                            Preferences oldNode = chartsNode.node(String.valueOf(oldId));
                            Preferences newNode = chartsNode.node(String.valueOf(newId));

                            PreferencesStorage.deepCopy(oldNode, newNode);
                            if(GreedContext.isStrategyAllowed())
                            {
                                ChartBean newChartBean = ((ClientSettingsStorage) GreedContext.get("settingsStorage")).getChartBean(newId);
                                ChartTreeNode newChartsNode = ((JForexClientFormLayoutManager) GreedContext.get("layoutManager")).getWorkspaceNodeFactory().createChartTreeNodeFrom(newChartBean);
                                ((JForexClientFormLayoutManager) GreedContext.get("layoutManager")).getWorkspaceJTree().addChartNode(newChartsNode);
                            }
                        }
                    }
                }

                // A null result means loadWidget already logged a failure, and the dockable is
                // dropped.
                IWidget widget = loadWidget(dockable.getID(), widgetProperties);
                if (widget == null) {
                    LOGGER.error("Widget isn't loaded. ID: " + dockable.getID());
                    dockableTree.removeDockable(dockable, false);
                } else {
                    // These are the same header, fill, decoration and reservation steps as
                    // createDockable, applied to a dockable the layout load has already placed.
                    IDockableHeader header = ((ClientDockingComponentFacade) DockingFramework.getInstance().getComponentFacade()).createDockableHeader(widget, actionListener);
                    dockable.setHeader(header);
                    header.setDockable(dockable);
                    fillDockableFromWidget(dockable, widget);
                    extraDecorations(dockable, widget);
                    IdManager.getInstance().reserveChartId(widget.getPanelId());
                }
            } catch (Throwable e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }
        // Runs before render so that no dockable without content, such as one whose setup threw
        // above, is shown.
        checkDockablesForNullContent();
        dockableTree.render();
    }

    /**
     * Removes each null-content dockable both through the iterator on the returned list and from
     * the tree; the iterator removal keeps the traversal valid.
     */
    private void checkDockablesForNullContent() {
        List<IDockable> dockables = dockableTree.getAllTreeDockables();
        Iterator<IDockable> iterator = dockables.iterator();
        while (iterator.hasNext()) {
            IDockable dockable = (IDockable) iterator.next();
            if (dockable.getContent() == null) {
                LOGGER.error("Cannot load widget with UUID: " + dockable.getID());
                iterator.remove();
                dockableTree.removeDockable(dockable, false);
            }
        }
    }

    /**
     * A "restorable" property that is present and not "true" blocks loading; Boolean.valueOf
     * ignores case, so "false" or "no" block. When strategies are allowed, everything else loads.
     * Otherwise the stored class key must exist and map through GreedContext to exactly
     * ChartWidget.class.
     */
    private boolean canLoad(final UUID uuid, final Properties properties) {
        String restorable = (String) properties.get("restorable");
        if (restorable != null && !Boolean.valueOf(restorable)) {
            return false;
        }
        if (GreedContext.isStrategyAllowed()) {
            return true;
        }
        String widgetClassName = properties.getProperty(uuid + ".class");
        if (widgetClassName == null) {
            return false;
        }
        Class<IWidget> widgetClass = (Class<IWidget>) GreedContext.get(widgetClassName);
        if (widgetClass.equals(ChartWidget.class)) {
            return true;
        }
        return false;
    }

    /**
     * The class property is a GreedContext key, not a class name. The class must have a public
     * constructor taking Integer, which receives the stored id, and then load reads the rest of
     * the Properties. Any failure, including a missing "id" or class key, is logged and returns
     * null.
     */
    private IWidget loadWidget(final UUID uuid, final Properties properties) {
        try {
            String widgetClassName = properties.getProperty(uuid + ".class");
            if (widgetClassName != null) {
                Class<IWidget> widgetClass = (Class<IWidget>) GreedContext.get(widgetClassName);

                int oldWidgetId = Integer.valueOf(properties.getProperty("id"));

                IWidget widget = (IWidget) widgetClass.getConstructor(Integer.class).newInstance(oldWidgetId);

                widget.load(properties);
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
     * Closing and clearing happen only when there are dockables. The history manager's layout
     * snapshot for this tree is cleared in every case.
     */
    public void clearDocking() {
        List<IDockable> dockables = getAllDockables();
        if (dockables.size() > 0) {
            closeAll(dockables);
            dockableTree.clear();
        }
        frameworkFacade.getHistoryManager().clearLayoutSnapshot(dockableTree);
    }

    /**
     * Assumes the tree given to the constructor is a TopDockableTree, otherwise
     * ClassCastException.
     */
    public TopDockableTree getDockableTree() {
        return (TopDockableTree) dockableTree;
    }

    /**
     * The tree's group is the frame key used by saveState.
     */
    private String getFrameId() {
        return dockableTree.getGroup();
    }

    /**
     * Holds the tree's monitor during the whole save. Each widget saves into fresh Properties; if
     * save throws, whatever it had written is still stored, and if storing throws, it is logged
     * and the loop continues. The content cast is outside both try blocks, so content that is not
     * an IWidget stops the save. The docking node is cleared before the layout is written, so
     * entries from an earlier layout do not remain.
     */
    public void saveState() {
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        synchronized (dockableTree) {
            Preferences widgetsNode = clientSettingsStorage.getWidgetsNode(getFrameId(), getDockableTree().getContainerType().getTitle());
            for (IDockable dockable : getAllDockables()) {
                IWidget widget = (IWidget) dockable.getContent();
                Properties properties = new Properties();
                try {
                    widget.save(properties);
                } catch (Throwable e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
                try {
                    clientSettingsStorage.save(dockable.getID(), properties, widgetsNode);
                } catch (Throwable e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
            }

            Preferences treeNode = clientSettingsStorage.getDockingNode(getFrameId(), getDockableTree().getContainerType().getTitle());
            PreferencesStorage.clearNode(treeNode);
            getStorageManager().save(dockableTree, treeNode);
        }
    }

    /**
     * This is the storage manager the constructor took from the framework facade.
     */
    public IStorageManager getStorageManager() {
        return storageManager;
    }
}
