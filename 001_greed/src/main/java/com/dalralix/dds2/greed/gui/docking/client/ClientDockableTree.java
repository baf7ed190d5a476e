/*
 * Docking tree that tracks a selected dockable, which serves as the anchor where new dockables are
 * placed. A change listener keeps that selection in step with the tree: it drops a selection that
 * is no longer contained and adopts dockables that were added or placed. With no selection,
 * getSelectedDockable falls back to the rightmost node's selected tab and caches it. The class
 * also finds dockables by their content's panel id and restyles its background on theme changes.
 */
package com.dalralix.dds2.greed.gui.docking.client;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.DockableTreeUtils;
import com.dalralix.docking.framework.tree.IChangeListener;
import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.util.UUID;

import javax.swing.UIManager;

public class ClientDockableTree extends DockableTree implements IAppearanceThemeObservable {

    /**
     * Placement anchor. setSelectedDockable accepts any value, so callers recheck membership
     * before use.
     */
    private IDockable selectedDockable;
    private ContainerType containerType;

    public ClientDockableTree(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        super(frameworkFacade, componentFacade);

        addChangeListener(new IChangeListener() {

            @Override
            public void changePerformed(Actions action, Object data) {
                // This runs on every change. A selection that has left the tree is dropped first,
                // so the check below can pick a new one.
                if (selectedDockable != null && !containsDockable(selectedDockable.getID())) {
                    selectedDockable = null;
                }

                // Short-circuiting means data is only cast for ADDED or PLACED. Only a dockable
                // that actually ended up in the tree becomes the selection.
                if ((action == Actions.ADDED || action == Actions.PLACED) && containsDockable(((IDockable)data).getID())) {
                    selectedDockable = (IDockable)data;
                }
            }
        });
    }

    public void setSelectedDockable(IDockable selectedDockable) {
        this.selectedDockable = selectedDockable;
    }

    public IDockable getSelectedDockable() {
        if (selectedDockable == null && getRoot() != null) {
            // The rightmost node's selected tab becomes the selection and is cached. A missing or
            // empty node leaves the selection null.
            DockableNode lastNode = DockableTreeUtils.findLastFromTheRight(getRoot());

            if (lastNode != null && lastNode.getValues() != null && !(lastNode.getValues().isEmpty())) {
                selectedDockable = (IDockable)lastNode.getValues().get(lastNode.getSelectedIndex());
            }
        }

        return selectedDockable;
    }

    public void placeDockableToLastSelected(IDockable dockable, Position position, double dividerLocation) {
        IDockable selected = getSelectedDockable();

        // With no usable anchor, the dockable is added at tree level and then becomes the new
        // selection.
        if (selected == null || !containsDockable(selected.getID())) {
            setSelectedDockable(null);
            super.addDockable(dockable, position, dividerLocation);
            setSelectedDockable(dockable);
        } else {
            // Otherwise the position is stored on the dockable before it is placed beside the
            // current selection.
            dockable.setPosition(position);
            super.placeDockable(selected, dockable, dividerLocation);
        }
    }

    @Override
    public ClientDockable getDockableByUUID(UUID id) {
        return (ClientDockable)super.getDockableByUUID(id);
    }

    @Override
    public ClientDockable getNextFocusableDockableOnClose(IDockable previousDockable) {
        return (ClientDockable)super.getNextFocusableDockableOnClose(previousDockable);
    }

    /**
     * A tabbed pane is created for any node holding at least one dockable.
     */
    protected boolean shouldCreateTabbedPane(DockableNode node) {
        return node.getValues().size() > 0;
    }

    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    /**
     * Linear scan matching each content's panel id. Every content must be an IWidget or the cast
     * throws. Returns null when nothing matches.
     */
    public ClientDockable getDockableByID(int id) {
        for (IDockable dockable : getAllTreeDockables()) {
            IWidget widget = (IWidget)dockable.getContent();
            if (widget.getPanelId() == id) {
                return (ClientDockable)dockable;
            }
        }

        return null;
    }

    @Override
    public void clear() {
        super.clear();
        // Resetting the selection makes the next getSelectedDockable call recompute it from
        // whatever the tree holds afterwards.
        selectedDockable = null;
    }


    public void applyNewTheme() {
        // The background is reread from the look-and-feel defaults on each theme change.
        setBackground(UIManager.getColor("CommonPanel.background"));
    }

    public void applyZoomMode() {
    }
}
