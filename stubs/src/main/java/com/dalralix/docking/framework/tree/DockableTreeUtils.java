// Stand-in for the docking library's tree helpers.
package com.dalralix.docking.framework.tree;

public final class DockableTreeUtils {

    private DockableTreeUtils() {
    }

    /** The tab node at the far right (or bottom) of the tree. */
    public static DockableNode findLastFromTheRight(DockableNode node) {
        while (node != null && !node.isLeaf()) {
            node = node.getSecond();
        }
        return node;
    }
}
