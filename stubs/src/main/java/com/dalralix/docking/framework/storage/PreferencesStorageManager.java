// Stand-in for the docking library's layout storage: one Preferences node per tree node (splits and tabs).
package com.dalralix.docking.framework.storage;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

public class PreferencesStorageManager implements IStorageManager {

    private static final String ROOT = "root";
    private static final String FIRST = "first";
    private static final String SECOND = "second";
    private static final String SPLIT = "split";
    private static final String TYPE = "type";
    private static final String ORIENTATION = "orientation";
    private static final String DIVIDER = "divider";
    private static final String COUNT = "count";
    private static final String SELECTED = "selected";
    private static final String DOCKABLE = "dockable";

    private final IComponentFacade componentFacade;

    public PreferencesStorageManager(IComponentFacade componentFacade) {
        this.componentFacade = componentFacade;
    }

    public void save(IDockableTree dockableTree, Preferences node) {
        try {
            for (String child : node.childrenNames()) {
                node.node(child).removeNode();
            }
            node.clear();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
        if (dockableTree.getRoot() != null) {
            write(dockableTree.getRoot(), node.node(ROOT));
        }
    }

    private void write(DockableNode treeNode, Preferences node) {
        if (treeNode.isLeaf()) {
            List<IDockable> values = treeNode.getValues();
            node.putInt(COUNT, values.size());
            node.putInt(SELECTED, treeNode.getSelectedIndex());
            for (int i = 0; i < values.size(); i++) {
                node.put(DOCKABLE + i, values.get(i).getID().toString());
            }
        } else {
            node.put(TYPE, SPLIT);
            node.putInt(ORIENTATION, treeNode.getOrientation());
            node.putDouble(DIVIDER, treeNode.getDividerLocation());
            write(treeNode.getFirst(), node.node(FIRST));
            write(treeNode.getSecond(), node.node(SECOND));
        }
    }

    public void load(IDockableTree dockableTree, Preferences node, boolean render) {
        DockableNode root;
        try {
            root = node.nodeExists(ROOT) ? read(node.node(ROOT)) : null;
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
        // the dockables have no content yet, so nobody is told until the caller fills them
        dockableTree.setRoot(root, false);
        if (render) {
            dockableTree.render();
        }
    }

    /** Reads a node; a node without dockables is left out. */
    private DockableNode read(Preferences node) throws BackingStoreException {
        if (SPLIT.equals(node.get(TYPE, null))) {
            DockableNode first = node.nodeExists(FIRST) ? read(node.node(FIRST)) : null;
            DockableNode second = node.nodeExists(SECOND) ? read(node.node(SECOND)) : null;
            if (first == null || second == null) {
                return first == null ? second : first;
            }
            return new DockableNode(first, second, node.getInt(ORIENTATION, JSplitPane.HORIZONTAL_SPLIT), node.getDouble(DIVIDER, 0.5));
        }
        List<IDockable> values = new ArrayList<IDockable>();
        for (int i = 0; i < node.getInt(COUNT, 0); i++) {
            String id = node.get(DOCKABLE + i, null);
            if (id != null) {
                IDockable dockable = componentFacade.createDockable();
                dockable.setID(UUID.fromString(id));
                values.add(dockable);
            }
        }
        return values.isEmpty() ? null : new DockableNode(values, node.getInt(SELECTED, 0));
    }
}
