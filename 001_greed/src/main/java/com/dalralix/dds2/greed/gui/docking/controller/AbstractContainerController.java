package com.dalralix.dds2.greed.gui.docking.controller;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Base for controllers that own one main dockable tree. Subclasses decide when the main container
 * counts as visible and how a widget is closed by its panel id.
 */
public abstract class AbstractContainerController {

    protected ClientDockingManager dockingManager;

    protected ClientDockableTree dockableTree;
    protected UndockedFramesController undockedFramesController;

    public AbstractContainerController(ClientDockingManager dockingManager, UndockedFramesController undockedFramesController) {
        this.dockingManager = dockingManager;
        dockableTree = dockingManager.getDockableTree();
        this.undockedFramesController = undockedFramesController;
    }

    /**
     * Called when a floating frame closes. By default every dockable goes back into the main tree.
     * If the workspace preference is off, or the main container is hidden, closable widgets are
     * closed and only the rest go back.
     */
    public void undockedJFrameClosing(DockingUndockedJFrame frame) {
        Preferences preferences = PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);

        boolean returnFrames = preferences.getBoolean(SettingsNode.WORKSPACE_RETURN_UNDOCKED_FRAMES.getTagTitle(), true);
        //only return the frames if the main container is visible
        if(returnFrames && isMainContainerVisible()) {
            // With an empty main tree, a copy of the frame's whole root is installed, so the
            // floating layout is kept as it was.
            if(dockableTree.isEmpty()) {
                //If the ContainerFrame has no content, the simplest solution to restore the dockables is to just copy the structure into the main window
                dockableTree.setRoot(frame.getDockableTree().getRoot().copy(), true);
                frame.getDockableTree().clear();
                dockableTree.render();
            } else {
                //dock everything to (previously) last selected node of mainDockableTree on CENTER anchor
                for(IDockable dockable : frame.getDockableTree().getAllTreeDockables()) {
                    // Each dockable goes to the CENTER of the last selected node with a 0.5 split,
                    // so the frame's own layout is lost.
                    dockableTree.placeDockableToLastSelected(dockable, Position.CENTER, 0.5);
                }
                dockableTree.render();
                frame.getDockableTree().clear();
            }
            ((DockingFramework) DockingFramework.getInstance()).getFrameworkFacade().getHistoryManager().clearLayoutSnapshot(dockableTree);


            // Runs only after the dockables have been moved out and the frame tree cleared.
            frame.removeAll();
            frame.dispose();
        } else {
            //if we don't need to return the frames, we need to check if dockable can be closed

            boolean treeChanged = false;
            //iterate through all the dockables: if closing is allowed, close the widget; otherwise dock it back to the main tree
            for(IDockable dockable : frame.getDockableTree().getAllTreeDockables()) {
                // Assumes every dockable's content is an IWidget; any other content fails this
                // cast.
                IWidget widget = (IWidget) dockable.getContent();
                if(widget.isCloseAllowed()) {
                    //widget can be closed - do it
                    closeWidget(widget.getPanelId());
                } else {
                    //widget that must not be closed  - need to return the frame back into main container
                    dockableTree.placeDockableToLastSelected(dockable, Position.CENTER, 0.5d);
                    // Only a returned dockable marks the tree as changed. Closing widgets alone
                    // leaves the layout snapshot untouched.
                    treeChanged = true;
                }
            }
            dockableTree.render();

            //if tree was modified then we need to clear it's layout snapshot
            if(treeChanged) {
                ((DockingFramework) DockingFramework.getInstance()).getFrameworkFacade().getHistoryManager().clearLayoutSnapshot(dockableTree);
            }

            // The frame tree is cleared before disposal on this path too, so the frame never keeps
            // dockables that now live elsewhere.
            frame.getDockableTree().clear();
            frame.removeAll();
            frame.dispose();
        }

    }

    protected abstract boolean isMainContainerVisible();

    protected abstract void closeWidget(int panelId);

    protected Object[] getInfoAboutPanel(int panelId) {
        return GreedContext.getFramesController().getInfoAboutDockable(panelId);
    }

    protected ClientDockable getDockableByID(int id) {
        return GreedContext.getFramesController().getDockableById(id);
    }

    protected ClientDockableTree getDockableTree() {
        return dockableTree;
    }

    /**
     * info[0] is the owning docking manager and info[1] the dockable. Without a manager or tree
     * this returns silently and nothing is undocked.
     */
    public void undockFrame(int id) {
        //obtain dockable by id and it's tree
        Object[] info = getInfoAboutPanel(id);

        ClientDockingManager dockingManager = (ClientDockingManager) info[0];
        final IDockable dockable = (IDockable) info[1];

        if(dockingManager == null) {
            return;
        }

        IDockableTree dockableTree = dockingManager.getDockableTree();

        if(dockableTree == null) {
            return;
        }

        //remove dockable from tree
        (DockingFramework.getInstance()).getFrameworkFacade().removeDockable(dockable);
        //redraw dockable
        dockable.render();

        //create/allocate new ID for floating DockingUndockedJFrame
        int frameID = IdManager.getInstance().getNextFrameId();

        //create new floating DockingUndockedJFrame
        final IDockingFrame dockableWindow = undockedFramesController.getUndockedFrameById(frameID, getDockableTree().getContainerType());
        // The new frame uses this controller's container type, not that of the tree the dockable
        // came from.
        dockableWindow.initFrame(dockable);

        // Visibility is deferred to a later event-queue turn, after removal, render and frame
        // setup have finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dockableWindow.setVisible(true);
            }
        });
    }

    /**
     * Delegates call to the docking manager to save workspace
     */
    public void saveState() {
        dockingManager.saveState();
    }

    /**
     * The subclass hooks always run around the manager's restore, in this order.
     */
    public void restoreState() {
        beforeRestore();
        dockingManager.restoreState();
        afterRestore();
    }

    protected void beforeRestore() {
    }

    protected void afterRestore() {
    }

    /**
     * Asks widgets in tree order and stops at the first refusal, so later widgets are not asked.
     */
    public boolean beforeDispose() {
        //query all views of closing ability
        for(IDockable dockable : getDockableTree().getAllTreeDockables()) {
            IWidget widget = (IWidget) dockable.getContent();
            if(!widget.beforeDispose()) {
                return false;
            }
        }

        return true;
    }

    public void dispose() {
        dockingManager.clearDocking();
    }


}
