/*
 * A docking tree that tracks a "selected" dockable, which serves as the anchor for new additions.
 * A change listener drops the selection when it leaves the tree and moves it to any dockable that
 * is added or placed. When nothing is selected, getSelectedDockable falls back to the selected
 * value of the node found by DockableTreeUtils.findLastFromTheRight. Dockables are found by the
 * panel id of their IWidget content.
 */
package com.dalralix.dds2.greed.gui.docking.top;

import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.DockableTreeUtils;
import com.dalralix.docking.framework.tree.IChangeListener;

public class TopDockableTree extends DockableTree {
    
    private IDockable selectedDockable;
    private DockingUndockedJFrame.ContainerType containerType;
    
    public TopDockableTree(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        super(frameworkFacade, componentFacade);
        addChangeListener(new IChangeListener() {
            public void changePerformed(Actions action, Object data) {
                // The stale check runs first, so a removed selection is cleared before a new one
                // may be set.
                if (selectedDockable != null && !containsDockable(selectedDockable.getID())) {
                    selectedDockable = null;
                }
                // data is cast to IDockable only for ADDED and PLACED events.
                if ((action == Actions.ADDED || action == Actions.PLACED) && containsDockable(((IDockable) data).getID())) {
                    selectedDockable = (IDockable) data;
                }
            }
        });  
    }
    
    public void setSelectedDockable(IDockable selectedDockable) {
        this.selectedDockable = selectedDockable;
    }
    
    public IDockable getSelectedDockable() {
        // The fallback is stored, so later calls return the same dockable until the tree changes
        // it.
        if (selectedDockable == null && getRoot() != null) {
            DockableNode node = DockableTreeUtils.findLastFromTheRight(getRoot());
            if (node != null && node.getValues() != null && !node.getValues().isEmpty()) {
                selectedDockable = (IDockable) node.getValues().get(node.getSelectedIndex());
            }
        }
        return selectedDockable;
    }
    
    public void setSelectedDockable(int id) {
    	setSelectedDockable(getDockableByID(id));
    }
    
    @Override
    public void addDockable(IDockable dockable, Position position, double dividerLocation) {
        // This call can fill the selection through the fallback above.
        IDockable selectedDockable = getSelectedDockable();
        if (selectedDockable != null && containsDockable(selectedDockable.getID())) {
            // A new dockable is placed relative to the current selection, using the requested
            // position.
            dockable.setPosition(position);
            super.placeDockable(selectedDockable, dockable, dividerLocation);
        } else {
            // The stale selection is cleared first. After the add, the new dockable always becomes
            // the selection.
            setSelectedDockable(null);
            super.addDockable(dockable, position, dividerLocation);
            setSelectedDockable(dockable);
        }
    }
    
    private ClientDockable getDockableByID(Integer id) {
        for (IDockable dockable : getAllTreeDockables()) {
            // The content must be an IWidget or the cast fails. Matching dockables are returned as
            // ClientDockable.
            int panelNum = ((IWidget) dockable.getContent()).getPanelId();
            if (panelNum == id.intValue()) {
                return (ClientDockable) dockable;
            }
        }
        return null;
    }
    
    protected boolean shouldCreateTabbedPane(DockableNode node) {
        // Any node that holds at least one dockable gets a tabbed pane, even a single one.
        return node.getValues().size() > 0;
    }
    
    public void setContainerType(DockingUndockedJFrame.ContainerType containerType) {
        this.containerType = containerType;
    }
    
    public DockingUndockedJFrame.ContainerType getContainerType() {
        return containerType;
    }    
    
    public boolean containsDockable(int id) {
        return (getDockableByID(id) != null);
    }
    
    public IDockable getDockableByID(int id) {    		
        // This is a linear scan that returns the first dockable whose widget panel id matches, or
        // null if none does.
        for (IDockable dockable : getAllTreeDockables()) {
        	IWidget widget = (IWidget) dockable.getContent();
    		if(widget.getPanelId() == id ) {
                return dockable;
            }
        }
        return null;
    }    
    
    @Override
    public void clear() {
        super.clear();
        // Clearing the selection stops a removed dockable from being returned. The next read
        // rebuilds the selection from the fallback.
        selectedDockable = null;
    }
    
}
