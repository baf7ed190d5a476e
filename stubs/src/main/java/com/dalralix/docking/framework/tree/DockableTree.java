// Stand-in for the docking library's dockable tree: a panel showing its nodes as tabbed panes inside split panes.
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DockableTree extends JPanel implements IDockableTree {

    private static final long serialVersionUID = 1L;

    public enum Actions {
        ADDED, PLACED, REMOVED, CHANGED, RENDERED
    }

    protected final IFrameworkFacade frameworkFacade;
    protected final IComponentFacade componentFacade;
    private final List<IChangeListener> listeners = new ArrayList<IChangeListener>();
    /** The tabbed panes of the last render; they give their dockables back before the next. */
    private final List<JTabbedPane> tabbedPanes = new ArrayList<JTabbedPane>();
    private DockableNode root;
    private String group;

    public DockableTree(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        super(new BorderLayout());
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = componentFacade;
    }

    public Component getComponent() {
        return this;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public DockableNode getRoot() {
        return root;
    }

    public void setRoot(DockableNode root, boolean notify) {
        this.root = root;
        if (root != null) {
            root.detach();
        }
        if (notify) {
            fire(Actions.CHANGED, null);
        }
    }

    public void addChangeListener(IChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(IChangeListener listener) {
        listeners.remove(listener);
    }

    private void fire(Actions action, Object data) {
        for (IChangeListener listener : new ArrayList<IChangeListener>(listeners)) {
            listener.changePerformed(action, data);
        }
    }

    public void addDockable(IDockable dockable) {
        addDockable(dockable, dockable.getPosition(), 0.5);
    }

    public void addDockable(IDockable dockable, Position position, double dividerLocation) {
        if (root == null) {
            root = new DockableNode(Collections.singletonList(dockable), 0);
        } else if (position == null || position == Position.CENTER) {
            insert(DockableTreeUtils.findLastFromTheRight(root), dockable, Position.CENTER, dividerLocation);
        } else {
            insert(root, dockable, position, dividerLocation);
        }
        fire(Actions.ADDED, dockable);
    }

    public void placeDockable(IDockable anchor, IDockable dockable, double dividerLocation) {
        DockableNode node = anchor == null ? null : findNode(root, anchor);
        if (node == null) {
            addDockable(dockable, dockable.getPosition(), dividerLocation);
            return;
        }
        insert(node, dockable, dockable.getPosition(), dividerLocation);
        fire(Actions.PLACED, dockable);
    }

    /** Into the node's tabs for CENTER, else the node is split and the dockable gets the given side. */
    private void insert(DockableNode node, IDockable dockable, Position position, double dividerLocation) {
        if (position == null || position == Position.CENTER) {
            node.getValues().add(dockable);
            node.setSelectedIndex(node.getValues().size() - 1);
            return;
        }
        DockableNode added = new DockableNode(Collections.singletonList(dockable), 0);
        DockableNode parent = node.getParent();
        int orientation = position == Position.LEFT || position == Position.RIGHT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
        boolean before = position == Position.LEFT || position == Position.TOP;
        replace(parent, node, before ? new DockableNode(added, node, orientation, dividerLocation)
                : new DockableNode(node, added, orientation, dividerLocation));
    }

    private void replace(DockableNode parent, DockableNode node, DockableNode replacement) {
        if (parent == null) {
            setRoot(replacement, false);
        } else {
            parent.replaceChild(node, replacement);
        }
    }

    public void removeDockable(IDockable dockable) {
        removeDockable(dockable, true);
    }

    public void removeDockable(IDockable dockable, boolean notify) {
        DockableNode node = findNode(root, dockable);
        if (node == null) {
            return;
        }
        List<IDockable> values = node.getValues();
        int index = values.indexOf(dockable);
        values.remove(index);
        if (values.isEmpty()) {
            // the emptied tabs go, and their sibling takes the place of the split
            DockableNode parent = node.getParent();
            if (parent == null) {
                root = null;
            } else {
                DockableNode sibling = parent.getFirst() == node ? parent.getSecond() : parent.getFirst();
                replace(parent.getParent(), parent, sibling);
            }
        } else if (index < node.getSelectedIndex()) {
            node.setSelectedIndex(node.getSelectedIndex() - 1);
        }
        if (notify) {
            fire(Actions.REMOVED, dockable);
        }
    }

    public void clear() {
        root = null;
        releaseTabbedPanes();
        removeAll();
        revalidate();
        repaint();
        fire(Actions.CHANGED, null);
    }

    public boolean isEmpty() {
        return getTreeDockablesCount() == 0;
    }

    public boolean containsDockable(UUID id) {
        return getDockableByUUID(id) != null;
    }

    public IDockable getDockableByUUID(UUID id) {
        for (IDockable dockable : getAllTreeDockables()) {
            if (dockable.getID().equals(id)) {
                return dockable;
            }
        }
        return null;
    }

    public List<IDockable> getAllTreeDockables() {
        List<IDockable> result = new ArrayList<IDockable>();
        collect(root, result);
        return result;
    }

    private static void collect(DockableNode node, List<IDockable> result) {
        if (node == null) {
            return;
        }
        result.addAll(node.getValues());
        collect(node.getFirst(), result);
        collect(node.getSecond(), result);
    }

    private static DockableNode findNode(DockableNode node, IDockable dockable) {
        if (node == null) {
            return null;
        }
        if (node.isLeaf()) {
            return node.getValues().contains(dockable) ? node : null;
        }
        DockableNode found = findNode(node.getFirst(), dockable);
        return found != null ? found : findNode(node.getSecond(), dockable);
    }

    public int getTreeDockablesCount() {
        return getAllTreeDockables().size();
    }

    public List<IDockable> getCurrentTabDockables(IDockable dockable) {
        DockableNode node = findNode(root, dockable);
        return node == null ? new ArrayList<IDockable>() : new ArrayList<IDockable>(node.getValues());
    }

    public IDockable getNextFocusableDockableOnClose(IDockable previousDockable) {
        DockableNode node = findNode(root, previousDockable);
        if (node != null && node.getValues().size() > 1) {
            int index = node.getValues().indexOf(previousDockable);
            return node.getValues().get(index > 0 ? index - 1 : 1);
        }
        List<IDockable> dockables = getAllTreeDockables();
        dockables.remove(previousDockable);
        return dockables.isEmpty() ? null : dockables.get(dockables.size() - 1);
    }

    public void toTileOrdered(IDockable dockable) {
        List<IDockable> dockables = getAllTreeDockables();
        if (dockables.isEmpty()) {
            return;
        }
        int columns = (int) Math.ceil(Math.sqrt(dockables.size()));
        List<DockableNode> rows = new ArrayList<DockableNode>();
        for (int i = 0; i < dockables.size(); i += columns) {
            rows.add(tile(dockables.subList(i, Math.min(i + columns, dockables.size())), JSplitPane.HORIZONTAL_SPLIT));
        }
        arrange(chain(rows, JSplitPane.VERTICAL_SPLIT));
    }

    public void toTileHorizontal(IDockable dockable) {
        List<IDockable> dockables = getAllTreeDockables();
        if (!dockables.isEmpty()) {
            arrange(tile(dockables, JSplitPane.HORIZONTAL_SPLIT));
        }
    }

    public void toTileVertical(IDockable dockable) {
        List<IDockable> dockables = getAllTreeDockables();
        if (!dockables.isEmpty()) {
            arrange(tile(dockables, JSplitPane.VERTICAL_SPLIT));
        }
    }

    public void toTabbedPane(IDockable dockable) {
        List<IDockable> dockables = getAllTreeDockables();
        if (!dockables.isEmpty()) {
            arrange(new DockableNode(dockables, Math.max(0, dockables.indexOf(dockable))));
        }
    }

    private void arrange(DockableNode newRoot) {
        setRoot(newRoot, true);
        render();
    }

    private static DockableNode tile(List<IDockable> dockables, int orientation) {
        List<DockableNode> nodes = new ArrayList<DockableNode>();
        for (IDockable dockable : dockables) {
            nodes.add(new DockableNode(Collections.singletonList(dockable), 0));
        }
        return chain(nodes, orientation);
    }

    /** Nests the nodes in splits so that each gets an equal share: 1/n for the first, then the rest alike. */
    private static DockableNode chain(List<DockableNode> nodes, int orientation) {
        DockableNode result = nodes.get(nodes.size() - 1);
        for (int i = nodes.size() - 2; i >= 0; i--) {
            result = new DockableNode(nodes.get(i), result, orientation, 1.0 / (nodes.size() - i));
        }
        return result;
    }

    /** A node of one dockable is shown without tabs unless a subclass wants them. */
    protected boolean shouldCreateTabbedPane(DockableNode node) {
        return node.getValues().size() > 1;
    }

    public void render() {
        releaseTabbedPanes();
        removeAll();
        if (root != null) {
            add(build(root), BorderLayout.CENTER);
        }
        revalidate();
        repaint();
        fire(Actions.RENDERED, null);
    }

    private Component build(final DockableNode node) {
        if (!node.isLeaf()) {
            AbstractSplitPane splitPane = componentFacade.createSplitPane();
            splitPane.setOrientation(node.getOrientation());
            splitPane.setLeftComponent(build(node.getFirst()));
            splitPane.setRightComponent(build(node.getSecond()));
            splitPane.setProportion(node.getDividerLocation());
            node.setSplitPane(splitPane);
            return splitPane;
        }
        final List<IDockable> values = node.getValues();
        if (!shouldCreateTabbedPane(node)) {
            IDockable dockable = values.get(0);
            if (dockable.getHeader() != null) {
                dockable.getHeader().setSelected(true);
            }
            dockable.render();
            return dockable.getComponent();
        }
        final JTabbedPane tabbedPane = componentFacade.createTabbedPane();
        for (IDockable dockable : values) {
            IDockableHeader header = dockable.getHeader();
            tabbedPane.addTab(header == null ? null : header.getTitle(), dockable.getContent());
            if (header != null) {
                tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, header.getComponent());
            }
        }
        tabbedPane.setSelectedIndex(node.getSelectedIndex());
        showSelection(values, node.getSelectedIndex());
        tabbedPane.addChangeListener(new TabSelection(node, tabbedPane));
        frameworkFacade.createTabDockableDragger(tabbedPane);
        tabbedPanes.add(tabbedPane);
        return tabbedPane;
    }

    private static void showSelection(List<IDockable> values, int selected) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getHeader() != null) {
                values.get(i).getHeader().setSelected(i == selected);
            }
        }
    }

    private void releaseTabbedPanes() {
        for (JTabbedPane tabbedPane : tabbedPanes) {
            for (ChangeListener listener : tabbedPane.getChangeListeners()) {
                if (listener instanceof TabSelection) {
                    tabbedPane.removeChangeListener(listener);
                }
            }
            tabbedPane.removeAll();
        }
        tabbedPanes.clear();
    }

    /** Keeps the node's selected tab and the headers' selected state in step with the pane. */
    private static final class TabSelection implements ChangeListener {
        private final DockableNode node;
        private final JTabbedPane tabbedPane;

        TabSelection(DockableNode node, JTabbedPane tabbedPane) {
            this.node = node;
            this.tabbedPane = tabbedPane;
        }

        public void stateChanged(ChangeEvent e) {
            if (tabbedPane.getSelectedIndex() >= 0 && tabbedPane.getTabCount() == node.getValues().size()) {
                node.setSelectedIndex(tabbedPane.getSelectedIndex());
                showSelection(node.getValues(), tabbedPane.getSelectedIndex());
            }
        }
    }
}
