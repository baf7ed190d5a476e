/*
 * Workspace tree node that passes its child flag and name upward.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

public class ChartChildTreeNode extends WorkspaceTreeNode {

  ChartChildTreeNode(boolean allowsChildren, String name) {
    super(allowsChildren, name);
  }
}
