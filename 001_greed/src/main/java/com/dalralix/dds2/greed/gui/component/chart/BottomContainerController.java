/*
 * Manages the bottom docking area: it adds widgets to the main container or to undocked bottom
 * frames, finds them again, selects and retitles them, and keeps a registry of strategy tester
 * panels keyed by panel id. Lookups return a two-element array holding the owning docking manager
 * and the dockable. addTesterPanel registers a panel before wrapping it in a
 * HistoricalTesterWidget, and the dispose listener installed by beforeRestore removes that entry
 * when the widget is disposed. beforeRestore also swaps a shared focus listener on the client form
 * that refreshes the messages widget whenever the form gains focus.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.charts.persistence.StrategyTestBean;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.strategy.StrategyTestPanel;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget;
import com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget;
import com.dalralix.dds2.greed.gui.component.widget.strategies.StrategiesWidget;
import com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget;
import com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.controller.AbstractContainerController;
import com.dalralix.dds2.greed.gui.docking.listener.WidgetSelectionListener;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventAdapter;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller to split operations for bottom pane with split into some sub containers (tabs) or separate windows<br>
 */
public class BottomContainerController extends AbstractContainerController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BottomContainerController.class);

    /**
     * Static, so it is shared by every instance; beforeRestore removes the previous listener
     * before adding a new one, so at most one listener from this class stays on the client form.
     */
    private static WindowFocusListener singleFocusListener;

    /**
     * Tester panels keyed by panel id. addTesterPanel and putTesterPanel fill it, and the dispose
     * listener removes an entry. Being a HashMap, its iteration order is unspecified.
     */
    private Map<Integer, StrategyTestPanel> testPanels = new HashMap<Integer, StrategyTestPanel>();

    /**
     * Created on the first beforeRestore call and reused on later calls, so only one dispose
     * listener is registered per instance.
     */
    private WidgetEventAdapter widgetDisposeListener;

    public BottomContainerController(ClientDockingManager mainDockingManager, UndockedFramesController undockedFramesController) {
        super(mainDockingManager, undockedFramesController);
    }

    /**
     * Throws when the id matches no widget, and does nothing when the id has no registered tester
     * panel. Otherwise it saves the panel's settings into a bean and loads them into a new tester
     * panel placed at the original dockable.
     */
    public void cloneTesterWidget(int id) {
        Object[] info = getInfoAboutPanel(id);
        if (info == null) {
            throw new IllegalStateException("No widget with id = " + id);
        }
        IDockable dockable = (IDockable)info[1];
        
        StrategyTestPanel tester = getStrategyTestPanel(id);
        if (tester != null) {
            StrategyTestBean bean = new StrategyTestBean();
            tester.save(bean);
            //add the copy next to the original widget's dockable
            JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");

            // Passes -1 as the id and the original dockable as the place to add the copy.
            StrategyTestPanel newPanel = layoutManager.addStrategyTesterPanel(-1, dockable);
            newPanel.set(bean);
        }
    }

    public StrategyTestPanel getStrategyTestPanel(int chartPanelId) {
        return testPanels.get(chartPanelId);
    }

    public List<StrategyTestPanel> getStrategyTestPanels() {
        // Returns a new list, so callers can iterate it even if the map changes, for example when
        // a widget is disposed.
        return new ArrayList<StrategyTestPanel>(testPanels.values());
    }

    /**
     * Returns the first panel whose strategy id matches. When includingBusy is false, busy panels
     * are skipped. If several panels match, which one wins follows HashMap order. Returns null if
     * none match.
     */
    public StrategyTestPanel getStrategyTestPanel(int strategyId, boolean includingBusy) {
        List<StrategyTestPanel> testPanels = getStrategyTestPanels();
        for (StrategyTestPanel panel : testPanels) {
            if (strategyId == panel.getStrategyId()) {
                if (includingBusy || !panel.isBusy())
                    return panel;
            }
        }
        return null;
    }


    /**
     * A null target adds to the main container. Otherwise the target is found by UUID in the main
     * tree, then in the undocked bottom frames, and the widget is added through the docking
     * manager that owns it. Throws IllegalStateException if the target is not found.
     */
    public void addWidget(IWidget widget, IDockable dockableWhereToAdd) {
        if (dockableWhereToAdd == null) {
            addWidget(dockingManager, widget, null, Position.CENTER);
        } else {
            Object[] data = getInfoAboutPanel(dockableWhereToAdd.getID());
            if (data == null) {
                throw new IllegalStateException("No widget with UUID = " + dockableWhereToAdd.getID());
            }

            ClientDockingManager dockingManager = (ClientDockingManager)data[0];
            addWidget(dockingManager, widget, dockableWhereToAdd, Position.CENTER);
        }
    }

    public void addWidget(IWidget widget) {
        addWidget(dockingManager, widget, null, Position.CENTER);
    }

    /**
     * Shared add path. It may swap the docking manager and drop the target before creating the
     * dockable, then marks the new widget as the active one.
     */
    private void addWidget(ClientDockingManager dockingManager, IWidget widget, IDockable dockableWhereToAdd, Position position) {
        //while the main container is maximized, add to an undocked frame of the same container type instead
        if (dockingManager.equals(this.dockingManager)) {
            ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
            // While the split pane is maximized, the main container is hidden. The widget then
            // goes to the first undocked frame with the same container type, or to a new frame
            // created with the next frame id.
            if (layoutManager.getSplitPane().isMaximized()) {
                List<DockingUndockedJFrame> undockedFrames = DockingFramework.getInstance().getWindowOrderFacade().getWindowsOfClass(DockingUndockedJFrame.class);
                boolean found = false;
                for (DockingUndockedJFrame undockedFrame : undockedFrames) {
                    if (undockedFrame.getContainerType() == dockableTree.getContainerType()) {
                        dockingManager = undockedFrame.getDockingManager();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    DockingUndockedJFrame undockedFrame = undockedFramesController.getUndockedFrameById(IdManager.getInstance().getNextFrameId(), dockableTree.getContainerType());
                    dockingManager = undockedFrame.getDockingManager();
                }

                // The target belonged to the main manager, not to the frame chosen above, so the
                // widget is added without a target.
                dockableWhereToAdd = null;
            }
        }

        dockingManager.createAndAddDockable(widget, dockableWhereToAdd, position);
        final WidgetSelectionListener widgetSelectionListener = GreedContext.getWidgetSelectionListener();
        widgetSelectionListener.updateActiveWidget(widget);
    }

    /**
     * Recreates the summary, positions, orders and messages widgets at fixed ids 0 to 3 when the
     * frames controller has no dockable for them. Each recreated widget is logged and counted.
     */
    public void checkUncloseableWidgets() {

        int missedCount = 0; //if all 4 widgets were missing, also add the strategies widget or tile the messages widget
        if (GreedContext.getFramesController().getDockableById(0) == null) {
            addWidget(new SummaryWidget(0));
            LOGGER.info("Restored uncloseable widget " + SummaryWidget.class);
            missedCount++;

        }
        if (GreedContext.getFramesController().getDockableById(1) == null) {
            addWidget(new PositionsWidget(1));
            LOGGER.info("Restored uncloseable widget " + PositionsWidget.class);
            missedCount++;
        }
        if (GreedContext.getFramesController().getDockableById(2) == null) {
            addWidget(new OrdersWidget(2));
            LOGGER.info("Restored uncloseable widget " + OrdersWidget.class);
            missedCount++;
        }
        if (GreedContext.getFramesController().getDockableById(3) == null) {
            ClientForm clientGui = (ClientForm) GreedContext.get("clientGui");
            addWidget(new MessagesWidget(3, clientGui.getMessagePanel()));
            LOGGER.info("Restored uncloseable widget " + MessagesWidget.class);
            missedCount++;
        }
        
        // Only when all four widgets were missing, as with an empty layout. If strategies are
        // allowed and this is neither a contest nor deliverable XAU, a strategies widget is added
        // at id 5 if that id is free. If strategies are not allowed, the messages widget (id 3) is
        // tiled horizontally instead.
        if(missedCount == 4) {
            if(CommonContext.isStrategyAllowed()) {
                if(!GreedContext.isContest() && !GreedContext.isDeliverableXAU()) {
                    if(GreedContext.getFramesController().getDockableById(5) == null) {
                        addWidget(new StrategiesWidget(5));
                    }
                }
            } else {
                dockableTree.toTileHorizontal(dockableTree.getDockableByID(3));
            }
        }
    }

    /**
     * Returns null when no info is found or the dockable slot is empty. Otherwise returns the
     * dockable's content cast to IWidget.
     */
    public IWidget getPanelByPanelId(int panelId) {
        Object[] info = getInfoAboutPanel(panelId);
        if (info == null) {
            return null;
        }

        IDockable dockable = (IDockable)info[1];
        if (dockable == null) {
            return null;
        }
        return (IWidget)dockable.getContent();
    }

    /**
     * The main container counts as visible only while the split pane is not maximized.
     */
    @Override
    protected boolean isMainContainerVisible() {
        JForexClientFormLayoutManager layoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
        return !layoutManager.getSplitPane().isMaximized();
    }

    /**
     * An unknown id is logged as a warning and ignored, not thrown as in cloneTesterWidget. A
     * found widget is closed by UUID through the frames controller.
     */
    @Override
    public void closeWidget(int id) {
        Object[] info = getInfoAboutPanel(id);
        if (info == null) {
            LOGGER.warn("No widget with id = " + id);
            return;
        }
        IDockable dockable = (IDockable)info[1];
        GreedContext.getFramesController().closeWidget(dockable.getID());
    }

    /**
     * Searches the main tree first, then each undocked BOTTOM frame in list order. Returns
     * {docking manager, dockable} for the first match, or null.
     */
    private Object[] getInfoAboutPanel(UUID uuid) {
        //check main container at first
        IDockable dockable = dockableTree.getDockableByUUID(uuid);
        if (dockable != null) {
            return new Object[]{dockingManager, dockable};
        }

        List<DockingUndockedJFrame> frames = undockedFramesController.getFrames(ContainerType.BOTTOM);
        for (DockingUndockedJFrame frame : frames) {
            ClientDockingManager dockingManager = frame.getDockingManager();
            dockable = dockingManager.getDockableByUUID(uuid);
            if (dockable != null) {
                return new Object[]{dockingManager, dockable};
            }
        }
        return null;
    }

    /**
     * Reverse lookup by identity (==), scanning every key. Returns -1 when the panel is not
     * registered.
     */
    public int getPanelChartId(StrategyTestPanel panel) {
        for (Integer testPanelId : testPanels.keySet()) {
            if (getStrategyTestPanel(testPanelId) == panel) {
                return testPanelId;
            }
        }
        return -1;
    }

    /**
     * Silently ignores ids with no dockable. The dockable is cast to ClientDockable to set its
     * title.
     */
    public void setTitleForPanelId(int panelId, String name) {
        Object[] info = getInfoAboutPanel(panelId);
        if (info == null || info[1] == null) {
            return;
        }
        ClientDockable dockable = (ClientDockable)info[1];
        dockable.setTitle(name);
    }

    /**
     * Returns false if the panel is not found, is not inside a JTabbedPane, or has no top-level
     * window. Otherwise it selects the tab, marks the dockable selected in the tree of the owning
     * window (undocked frame or main), and shows the window.
     */
    public boolean selectPanel(int panelId) {
        Object[] info = getInfoAboutPanel(panelId);
        if (info == null) {
            return false;
        }
        ClientDockable dockable = (ClientDockable)info[1];

        //find container
        JTabbedPane tabbedPane = (JTabbedPane)SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, dockable.getContent());
        if (tabbedPane != null) {
            tabbedPane.setSelectedComponent(dockable.getContent());
            //find window
            Container window = tabbedPane.getTopLevelAncestor();
            if (window == null)
                return false;
            if (window instanceof DockingUndockedJFrame) {
                //select container
                DockingUndockedJFrame frame = (DockingUndockedJFrame)window;
                frame.getDockableTree().setSelectedDockable(dockable);
                frame.updateTitleAndImage();

                // Tests the ICONIFIED bit of the state mask. Since the bit is set, subtracting it
                // clears only that bit: for example ICONIFIED|MAXIMIZED_BOTH, 1+6=7, becomes 6, so
                // the frame comes back maximized.
                if ((frame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
                    //restore
                    frame.setExtendedState(frame.getExtendedState() - Frame.ICONIFIED);
                }
            } else {
                dockableTree.setSelectedDockable(dockable);
            }

            window.setVisible(true); //bring up
            return true;
        }
        return false;
    }

    /**
     * A negative id takes the next chart id from IdManager, and an id of 0 or more is used as
     * given. The panel is registered before its widget is added, so lookups by the returned id
     * work at once.
     */
    public int addTesterPanel(StrategyTestPanel strategyTestPanel, int id, IDockable dockableWhereToAdd) {
        int panelId;
        if (id < 0) {
            panelId = IdManager.getInstance().getNextChartId();
        } else {
            panelId = id;
        }
        testPanels.put(panelId, strategyTestPanel);
        IWidget widget = new HistoricalTesterWidget(panelId, strategyTestPanel);
        addWidget(widget, dockableWhereToAdd);
        return panelId;
    }

    /**
     * Does nothing when the panel is not registered, because getPanelChartId then returns -1.
     */
    public void selectStrategyTestPanel(StrategyTestPanel strategyTestPanel) {
        int panelId = getPanelChartId(strategyTestPanel);
        if (panelId >= 0) {
            selectPanel(panelId);
        }
    }

    /**
     * Registers a panel under an existing id without creating a widget for it.
     */
    public void putTesterPanel(int panelId, StrategyTestPanel strategyTestPanel) {
        testPanels.put(panelId, strategyTestPanel);
    }

    @Override
    protected void beforeRestore() {
        if (widgetDisposeListener == null) {
            widgetDisposeListener = new WidgetEventAdapter() {
                @Override
                public void onWidgetDisposed(IWidget widget) {
                    // Only tester widgets hold registry entries, so only their disposal removes a
                    // panel id.
                    if (widget instanceof HistoricalTesterWidget) {
                        HistoricalTesterWidget historicalTesterWidget = (HistoricalTesterWidget)widget;
                        testPanels.remove(historicalTesterWidget.getPanelId());
                    }
                }
            };
            GreedContext.getWidgetEventManager().addWidgetEventListener(widgetDisposeListener);
        }

        ClientForm clientForm = (ClientForm)GreedContext.get("clientGui");
        // The stored listener may have been added by another instance, since the field is static.
        // Removing it first stops listeners from piling up across restores.
        if (singleFocusListener != null){
            clientForm.removeWindowFocusListener(singleFocusListener);
        }
        singleFocusListener = new WindowFocusListener() {
            @Override
            public void windowLostFocus(WindowEvent e) {
            }

            @Override
            public void windowGainedFocus(WindowEvent e) {
                updateMessagesWidget();
            }
        };
        clientForm.addWindowFocusListener(singleFocusListener);

        // The listeners are set up before the superclass restore runs.
        super.beforeRestore();
    }

	/**
	 * Finds the dockable whose widget has panel id 3 by scanning every dockable in the tree; if
	 * several match, the last one wins. Every dockable's content is cast to IWidget. The messages
	 * panel selection is refreshed only when that dockable's header is selected.
	 */
	public void updateMessagesWidget() {
		IDockable messagesDockable = null;
		for (IDockable dockable : getDockableTree().getAllTreeDockables()) {
            IWidget widget = (IWidget)dockable.getContent();
            int intId = widget.getPanelId();
            if (intId == 3) {
            	messagesDockable = dockable;
            }
		}
		if (messagesDockable == null) {
			return;
		}

		ClientDockableHeader header = (ClientDockableHeader)messagesDockable.getHeader();
		if (header.isSelected()) {
            ((MessagesWidget)messagesDockable.getContent()).getMessagePanel().updateSelection();
		}
	}
}
