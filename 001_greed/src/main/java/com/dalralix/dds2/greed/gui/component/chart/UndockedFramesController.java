package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.detached.OrderEntryDetached;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingComponentFacade;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class which controls structure and storing of undocked frames.
 */
public class UndockedFramesController {
    private static final Logger LOGGER = LoggerFactory.getLogger(UndockedFramesController.class);
    
    /**
     * Defines max available quantity of Order Panel (or OrderEntry) Detached.
     */
    public static final int ORDER_ENTRY_DETACHED_MAX_COUNT = 5;
    
    /** A list of supported undocked frames. */
    private List<DockingUndockedJFrame> frames = new ArrayList<DockingUndockedJFrame>();
    /** Value which indicates is this class loaded or not. */
    private boolean loaded = false;
    /** A list of supported "Undocked" instances of the type {@link OrderEntryDetached}. */
    private List<OrderEntryDetached> orderEntryDetachedFrames = new ArrayList<OrderEntryDetached>();
    
    public UndockedFramesController() {
        
    }

    /**
     * Returns a new list on each call, holding the frames whose tree has the given container type.
     * The list is empty when no frame matches.
     */
    public List<DockingUndockedJFrame> getFrames(ContainerType containerType) {
        List<DockingUndockedJFrame> result = new ArrayList<DockingUndockedJFrame>();
        for (DockingUndockedJFrame frame : frames) {
            if (frame.getDockableTree().getContainerType().equals(containerType)) {
                result.add(frame);
            }
        }
        return result;
    }

    /**
     * Frame ids are strings, so the int is compared in decimal form: 7 matches "7". Returns null
     * when no frame has that id.
     */
    protected DockingUndockedJFrame getUndockedFrameById(int id) {
        for (DockingUndockedJFrame frame : frames) {
            if (String.valueOf(id).equals(frame.getId())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Returns previously-opened instance of {@link DockingUndockedJFrame}, when found by id,
     * otherwise - creates default one.
     * @param id Id of instance for looking for.
     * @param containerType Container type of the frame to create when none is found.
     * @return An instance of {@link DockingUndockedJFrame} by the given id, or a newly created one.
     */
    public DockingUndockedJFrame getUndockedFrameById(int id, ContainerType containerType) {
        // An existing frame is returned as it is, and containerType is then ignored.
        DockingUndockedJFrame frame = getUndockedFrameById(id);
        
        if (frame != null) {
            return frame;
        } else {
            frame = ((ClientDockingComponentFacade) DockingFramework.getInstance().getComponentFacade()).createDockingFrame();
            ClientDockableTree dockableTree = (ClientDockableTree) DockingFramework.getInstance().getFrameworkFacade().createDockableTree();
            // The tree group is set to the id in decimal form.
            dockableTree.setGroup(String.valueOf(id));
            dockableTree.setContainerType(containerType);
            frame.setDockingManager((ClientDockingManager) DockingFramework.getInstance().getComponentFacade().createDockingManager(dockableTree, null));
            DockingFramework.getInstance().getWindowOrderFacade().add(frame);
            frame.setVisible(true);
            frame.revalidate();
            // The id is reserved only when a new frame is created.
            IdManager.getInstance().reserveFrameId(id);
            
            // The frame is registered only after it is fully set up, so later lookups never see a
            // half-built frame.
            frames.add(frame);
            
            return frame;
        }
    }

    /**
     * Looks for and returns instance of {@link ClientDockable} into instances of {@link DockingUndockedJFrame}.
     * @param uuid Id of the target instanse of {@link ClientDockable}.
     * @return An instance of {@link ClientDockable}, when found, otherwise - null.
     */
    public ClientDockable getDockableByUUID(UUID uuid) {
        // Frames are searched in list order and the first match wins.
        ClientDockableTree tree;
        for (DockingUndockedJFrame frame : frames) {
             tree = frame.getDockableTree();
             ClientDockable dockable = tree.getDockableByUUID(uuid); 
             if (dockable != null) {
                 return dockable;
             }
        }
        return null;
    }

    /**
     * Looks for and returns instance of {@link ClientDockable} into instances of {@link DockingUndockedJFrame}.
     * @param id Id of the target instanse of {@link ClientDockable}.
     * @return An instance of {@link ClientDockable} or null.
     */
    public ClientDockable getDockableByID(int id) {
        ClientDockableTree tree;
        for (DockingUndockedJFrame frame : frames) {
             tree = frame.getDockableTree();
             ClientDockable dockable = tree.getDockableByID(id); 
             if (dockable != null) {
                 return dockable;
             }
        }
        return null;
    }

    /**
     * Returns a two-element array: the owning frame's docking manager, then the dockable. Returns
     * null when no frame holds the dockable.
     */
    public Object[] getInfoAboutDockable(UUID uuid) {
        ClientDockableTree tree;
        for (DockingUndockedJFrame frame : frames) {
             tree = frame.getDockableTree();
             ClientDockable dockable = tree.getDockableByUUID(uuid); 
             if (dockable != null) {
                 return new Object[] { frame.getDockingManager(), dockable };
             }
        }
        return null;
    }

    public Object[] getInfoAboutDockable(int id) {
        ClientDockableTree tree;
        for (DockingUndockedJFrame frame : frames) {
             tree = frame.getDockableTree();
             ClientDockable dockable = tree.getDockableByID(id); 
             if (dockable != null) {
                 return new Object[] { frame.getDockingManager(), dockable };
             }
        }
        return null;
    }

    public void saveState() {
        saveUndockedFrames();
    }

    /**
     * Each frame's node is cleared before it is written, so keys from an earlier save do not
     * linger. The normal bounds are stored, not the current ones. The container type is stored by
     * name and read back with ContainerType.valueOf.
     */
    private void saveUndockedFrames() {
        Preferences framesNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        
        for (DockingUndockedJFrame frame : frames) {
            Preferences frameNode = framesNode.node(frame.getId());
            PreferenceUtils.clearNode(frameNode);
            ClientDockingManager dockingManager = (ClientDockingManager) frame.getDockingManager();
            dockingManager.saveState();
            
            frameNode.putInt(SettingsNode.FRAME_WIDTH.getTagTitle(), frame.getNormalSize().width);
            frameNode.putInt(SettingsNode.FRAME_HEIGHT.getTagTitle(), frame.getNormalSize().height);
            frameNode.putInt(SettingsNode.FRAME_X.getTagTitle(), frame.getNormalLocation().x);
            frameNode.putInt(SettingsNode.FRAME_Y.getTagTitle(), frame.getNormalLocation().y);
            frameNode.putInt(SettingsNode.FRAME_EXTENDED_STATE.getTagTitle(), frame.getExtendedState());
            frameNode.put(SettingsNode.FRAME_CONTAINER_TYPE_KEY.getTagTitle(), frame.getContainerType().toString());
            frameNode.putBoolean(SettingsNode.FRAME_FULLSCREEN_ON.getTagTitle(), frame.isFullscreened());
        }
    }
    
    /**
     * The list is cleared after the loop, not inside it, because removing during the for-each
     * would throw ConcurrentModificationException.
     */
    public void clearUndockedFrames() {
        for (DockingUndockedJFrame frame : frames) {
            frame.clearWindowListener();
            frame.getDockableTree().clear();
            frame.dispose();
        }
        frames.clear();
    }

    /**
     * Any failure is logged and loaded is still set to true. updateUndockedFramesTitles runs after
     * a restore even if the restore failed.
     */
    public void restoreState() {
        try {
            restoreUndockedFrames();
        } catch (Throwable tw) {
            LOGGER.error(tw.getLocalizedMessage(), tw);
        }
        loaded = true;
    }

    private void restoreUndockedFrames() {
        Preferences framesNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        try {
            // Children named by frame id must parse as integers. "ClientForm" shares this node and
            // is skipped.
            String[] children = framesNode.childrenNames();
            for (String child : children) {
                if (child.equals("ClientForm")) {
                    continue;
                }
                // id stays null when the container type or the id fails to parse, so cleanup runs
                // only once a frame may exist.
                Integer id = null;
                try {
                    Preferences frameNode = framesNode.node(child);
                    // A missing type defaults to TOP. An unknown name throws
                    // IllegalArgumentException, and only that frame is skipped.
                    ContainerType containerType = ContainerType.valueOf(frameNode.get(SettingsNode.FRAME_CONTAINER_TYPE_KEY.getTagTitle(), ContainerType.TOP.toString()));
                    id = Integer.valueOf(child);
                    restoreFrame(id, containerType, frameNode);
                } catch (Throwable tw) {
                    LOGGER.error(tw.getLocalizedMessage(), tw);
                    // there are some issues with this frame
                    if (id != null) {
                        // A frame that failed part-way is removed and disposed. The remaining
                        // children are still restored.
                        DockingUndockedJFrame frame = getUndockedFrameById(id);
                        if (frame != null) {
                            frames.remove(frame);
                            frame.clearWindowListener();
                            DockingFramework.getInstance().getFrameworkFacade().removeDockableTree(frame.getDockableTree());
                            frame.dispose();
                        }
                    }
                }
            }
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Size is read before location because the default location depends on it. The default size is
     * a quarter of the display, and the default position centers the frame. Example: on a
     * 1920x1080 display with a 960x540 frame, x = 480 and y = 270.
     */
    protected void restoreFrame(int id, ContainerType containerType, Preferences frameNode) {
        DockingUndockedJFrame frame = getUndockedFrameById(id, containerType);
        Dimension defaultDim = GuiUtilsAndConstants.getOneQuarterOfDisplayDimension();
        int width = frameNode.getInt(SettingsNode.FRAME_WIDTH.getTagTitle(), (int)defaultDim.getWidth());
        int height = frameNode.getInt(SettingsNode.FRAME_HEIGHT.getTagTitle(), (int) defaultDim.getHeight());
        frame.setSize(width, height);
        Dimension screenSize = GuiUtilsAndConstants.getDisplayDimension();
        int x = frameNode.getInt(SettingsNode.FRAME_X.getTagTitle(), (screenSize.width - width) / 2);
        int y = frameNode.getInt(SettingsNode.FRAME_Y.getTagTitle(), (screenSize.height - height) / 2);
        frame.setLocation(x, y);
        frame.setNormalSize(new Dimension(width, height));
        frame.setNormalLocation(new Point(x, y));
        // Extended state defaults to Frame.NORMAL.
        frame.setExtendedState(frameNode.getInt(SettingsNode.FRAME_EXTENDED_STATE.getTagTitle(), Frame.NORMAL));
        frame.revalidate();
        boolean fullscreenOn = frameNode.getBoolean(
                SettingsNode.FRAME_FULLSCREEN_ON.getTagTitle(), false);
        // Full screen is toggled only after the bounds and normal bounds are set.
        if (fullscreenOn) {
            frame.toggleFullScreen();
        }

        ClientDockingManager dockingManager = (ClientDockingManager) frame.getDockingManager();
        dockingManager.restoreState();
        
        // A frame that holds no dockables after restore is discarded instead of being kept empty.
        if (dockingManager.getDockableTree().getTreeDockablesCount() == 0) {
            // no windows inside
            frames.remove(frame);
            frame.clearWindowListener();
            DockingFramework.getInstance().getFrameworkFacade().removeDockableTree((ClientDockableTree) dockingManager.getDockableTree());
            frame.dispose();
        } else {
            frame.updateTitleAndImage();
        }
    }

    public void localize() {
        for (DockingUndockedJFrame frame : frames) {
            frame.updateTitleAndImage();
        }
    }

    /**
     * Stops at the first widget that refuses, and later widgets are not asked. Every dockable's
     * content is cast to IWidget.
     */
    public boolean beforeDispose() {
        for (DockingUndockedJFrame frame : frames) {
            DockableTree tree = frame.getDockableTree();
            for (IDockable dockable : tree.getAllTreeDockables()) {
                IWidget widget = (IWidget) dockable.getContent();
                if (!widget.beforeDispose()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Registers just opened "Undocked" instance of {@link OrderEntryDetached}.
     * @param orderEntryDetached Instance of {@link OrderEntryDetached} which should be registered.
     * @throws IllegalStateException If max count of order entry detached frame has been reached.
     */
    
    public void addOrderEntryDetachedFrame(OrderEntryDetached orderEntryDetached) {
        // Checked without the beep or message. The caller gets an exception instead.
        if (isMaxCountOrderEntryDetachedFramesReached(false)) {
            throw new IllegalStateException("Order panel cannot be opened. Max count of " + ORDER_ENTRY_DETACHED_MAX_COUNT + " has been reached.");
        }
        orderEntryDetachedFrames.add(orderEntryDetached);
    }
    
    /**
     * Removes from registry "Undocked" instance of {@link OrderEntryDetached}.
     * @param orderEntryDetached Instance of {@link OrderEntryDetached} which should be removed.
     */
    
    public void removeOrderEntryDetachedFrame(OrderEntryDetached orderEntryDetached) {
        orderEntryDetachedFrames.remove(orderEntryDetached);
    }
    
    /**
     * Checks is the max count of order entry detached frames reached or not.
     * When it is reached, beeps and posts an info message to the notification panel.
     * @return True if max count of order entry detached frame has been reached, otherwise - false. 
     */
    
    public boolean isMaxCountOrderEntryDetachedFramesReached() {
        return isMaxCountOrderEntryDetachedFramesReached(true);
    }
    
    /**
     * Returns counter of order entry detached which are available to be opened.
     * @return counter of order entry detached which are available to be opened.
     */
    public int countOrderEntryDetachedFramesCanBeOpened() {
        // Only addOrderEntryDetachedFrame grows the list, and it is guarded, so the result stays
        // within 0..5. With no frames open it returns 5.
        return ORDER_ENTRY_DETACHED_MAX_COUNT - orderEntryDetachedFrames.size();
    }
    
    /**
     * Checks is the max count of order entry detached frames reached or not.
     * When it is reached and printMessage is set, beeps and posts an info message to the notification panel.
     * @param printMessage - indicates is it necessary adding message in notify panel or not.
     * @return True if max count of order entry detached frame has been reached, otherwise - false.
     */
    public boolean isMaxCountOrderEntryDetachedFramesReached(boolean printMessage) {
        // Uses >= rather than ==, so the limit still holds if the list ever exceeds the maximum.
        boolean result = orderEntryDetachedFrames.size() >= ORDER_ENTRY_DETACHED_MAX_COUNT;
        if (result && printMessage) {
            Toolkit.getDefaultToolkit().beep();
            NotificationUtils.getInstance().postInfoMessage(
                    LocalizationManager.getText("max.order.panel.count.reached"));
        }
        return result;
    }

    /**
     * Does nothing until restoreState has run.
     */
    public void updateUndockedFramesTitles() {
        if (!isLoaded()) {
            return;
        }
        
        for (DockingUndockedJFrame frame : frames) {
            frame.updateTitleAndImage();
        }
    }

    public void clearDocking() {
        for (DockingUndockedJFrame frame : frames) {
            // Docking is cleared before the window is disposed. The frames stay in the list.
            ClientDockingManager dockingManager = (ClientDockingManager)frame.getDockingManager();
            dockingManager.clearDocking();
            frame.dispose();
        }
    }

    /**
     * Drops the frame from the list, the framework's trees and the window order. It then erases
     * its saved node so the next restore does not bring it back.
     */
    public void undockedFrameClosed(DockingUndockedJFrame frame) {
        frames.remove(frame);
        frame.clearWindowListener();
        DockingFramework.getInstance().getFrameworkFacade().removeDockableTree(frame.getDockableTree());
        DockingFramework.getInstance().getWindowOrderFacade().remove(frame);
        Preferences framesNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        PreferenceUtils.clearNode(framesNode.node(frame.getId()));
    }
}
