// Stand-in for the docking library's tree node: either tabs (dockables, one selected) or a split of two nodes.
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.dockable.IDockable;

import java.util.ArrayList;
import java.util.List;

public class DockableNode {

    private final List<IDockable> values;
    private int selectedIndex;
    private DockableNode first;
    private DockableNode second;
    private DockableNode parent;
    private int orientation;
    private double dividerLocation;
    /** The split pane the node was last shown in; it tells the divider the user left. */
    private AbstractSplitPane splitPane;

    public DockableNode(List<IDockable> values, int selectedIndex) {
        this.values = new ArrayList<IDockable>(values);
        this.selectedIndex = selectedIndex;
    }

    public DockableNode(DockableNode first, DockableNode second, int orientation, double dividerLocation) {
        this.values = new ArrayList<IDockable>();
        this.first = first;
        this.second = second;
        this.orientation = orientation;
        this.dividerLocation = dividerLocation;
        first.parent = this;
        second.parent = this;
    }

    public boolean isLeaf() {
        return first == null;
    }

    /** The dockables of a tab node, in tab order; empty for a split. */
    public List<IDockable> getValues() {
        return values;
    }

    public int getSelectedIndex() {
        return Math.max(0, Math.min(selectedIndex, values.size() - 1));
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public DockableNode getFirst() {
        return first;
    }

    public DockableNode getSecond() {
        return second;
    }

    public DockableNode getParent() {
        return parent;
    }

    /** JSplitPane.HORIZONTAL_SPLIT (side by side) or VERTICAL_SPLIT. */
    public int getOrientation() {
        return orientation;
    }

    /** The share of the first node, 0 to 1. */
    public double getDividerLocation() {
        if (splitPane != null && splitPane.getProportion() >= 0) {
            dividerLocation = splitPane.getProportion();
        }
        return dividerLocation;
    }

    void setSplitPane(AbstractSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    void replaceChild(DockableNode child, DockableNode replacement) {
        if (first == child) {
            first = replacement;
        } else {
            second = replacement;
        }
        replacement.parent = this;
    }

    void detach() {
        parent = null;
    }

    /** A copy of the node and the nodes below it, holding the same dockables. */
    public DockableNode copy() {
        if (isLeaf()) {
            return new DockableNode(values, selectedIndex);
        }
        return new DockableNode(first.copy(), second.copy(), orientation, getDividerLocation());
    }
}
