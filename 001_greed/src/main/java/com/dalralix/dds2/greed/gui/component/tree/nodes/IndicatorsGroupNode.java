package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.ServiceWrapper;

import java.io.File;

import javax.swing.tree.MutableTreeNode;

/**
 * Group in which subgroups come before leaf items, each kind ordered by name. The lookups recurse
 * into subgroups.
 */
public class IndicatorsGroupNode extends FilteredTreeNode<WorkspaceTreeNode> {

    public IndicatorsGroupNode(WorkspaceTreeNode parent, String name) {
        super(parent, name);
    }

    @Override
    protected int findNewIndex(WorkspaceTreeNode child) {
        // Names compare with case-sensitive String order. An equal name goes after the existing
        // ones, so equal names keep insertion order. Leaf items always skip every subgroup.
        int index = 0;
        if (child instanceof IndicatorsGroupNode) {
            while (index < childNodes.size()) {
                WorkspaceTreeNode node = childNodes.get(index);
                //named groups are kept before indicators, ordered by name
                if (!(node instanceof IndicatorsGroupNode) || node.getName().compareTo(child.getName()) > 0) {
                    break;
                }
                index++;
            }
        } else {
            while (index < childNodes.size()) {
                WorkspaceTreeNode node = childNodes.get(index);
                if (!(node instanceof IndicatorsGroupNode)) {
                    if (node.getName().compareTo(child.getName()) > 0) {
                        break;
                    } else {
                        index++;
                    }
                } else { //skip all named groups to get index of next position
                    index++;
                }
            }
        }
        return index;
    }

    @Override
    public void update(String pattern) {
        // Children are filtered first because matches reads child.getChildCount(), which must
        // already reflect the new pattern.
        for (WorkspaceTreeNode child : childNodes) {
            if (child instanceof FilteredTreeNode) {
                ((FilteredTreeNode) child).update(pattern);
            }
        }
        super.update(pattern);
    }

    /**
     * Re-filters only this level and its ancestors, leaving the filters of sibling subtrees as
     * they are.
     */
    private void updateParent(String pattern) {
        super.update(pattern);
        if (getParent() instanceof IndicatorsGroupNode) {
            ((IndicatorsGroupNode) getParent()).updateParent(pattern);
        }
    }

    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        return pattern.equals("\u00A0") || super.matches(child) || child.getChildCount() > 0;
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);
        // One visible child means this group has just stopped being empty, so the parent must
        // re-check it. getIndex(child) >= 0 means the new child is visible.
        if (getIndex(child) >= 0 && getChildCount() == 1 && filtered != null
                && getParent() instanceof IndicatorsGroupNode) {
            //refresh parent filter since this group now has a matching child
            ((IndicatorsGroupNode) getParent()).updateParent(pattern);
        }
    }

    @Override
    public void remove(int index) {
        super.remove(index);
        // With no visible children left, the parent re-checks whether to keep showing this group.
        if (getChildCount() == 0 && filtered != null && getParent() instanceof IndicatorsGroupNode) {
            ((IndicatorsGroupNode) getParent()).updateParent(pattern);
        }
    }

    @Override
    public int addTreeNode(WorkspaceTreeNode child) {
        int index = super.addTreeNode(child);
        // A non-negative index means the new child is visible under the current filter.
        if (index >= 0 && getChildCount() == 1 && filtered != null && getParent() instanceof IndicatorsGroupNode) {
            //expand parent if it was empty and now has matching child
            ((IndicatorsGroupNode) getParent()).updateParent(pattern);
        }
        return index;
    }

    @Override
    public int removeTreeNode(WorkspaceTreeNode child) {
        int index = super.removeTreeNode(child);
        if (index >= 0 && getChildCount() == 0 && filtered != null && getParent() instanceof IndicatorsGroupNode) {
            //force parent collapse if it has no more children
            ((IndicatorsGroupNode) getParent()).updateParent(pattern);
        }
        return index;
    }

    /** 
     * Finds service node inside this group by the specified indicator source file. 
     * 
     * @param sourceFile Source file to compare service tree node with.
     * 
     * @return Service tree node or <code>null</code> if not found.
     */
    public AbstractServiceTreeNode getServiceBySourceFile(File sourceFile) {
        // Depth-first over childNodes, so children hidden by the filter are searched as well.
        // Nodes without a source file are skipped, and the first match wins.
        AbstractServiceTreeNode serviceNode = null;
        for (WorkspaceTreeNode child : childNodes) {
            if (child instanceof IndicatorsGroupNode) {
                serviceNode = ((IndicatorsGroupNode) child).getServiceBySourceFile(sourceFile);
                if (serviceNode != null) {
                    break;
                }
            } else if (child instanceof AbstractServiceTreeNode) {
                ServiceWrapper wrapper = ((AbstractServiceTreeNode) child)
                    .getServiceWrapper();
                File curServiceSourceFile = wrapper.getSourceFile();
                if (curServiceSourceFile != null && curServiceSourceFile.equals(sourceFile)) {
                    serviceNode = (AbstractServiceTreeNode) child;
                    break;
                }
            }
        }
        return serviceNode;
    }

    /** 
     * Finds service node inside this group by the specified indicator binary file. 
     * 
     * @param binaryFile Binary file to compare service tree node with.
     * 
     * @return Service tree node or <code>null</code> if not found.
     */
    public AbstractServiceTreeNode getServiceByBinaryFile(File binaryFile) {
        // Same traversal as the source-file lookup. Nodes without a binary file are skipped.
        AbstractServiceTreeNode serviceNode = null;
        for (WorkspaceTreeNode child : childNodes) {
            if (child instanceof IndicatorsGroupNode) {
                serviceNode = ((IndicatorsGroupNode) child).getServiceByBinaryFile(binaryFile);
                if (serviceNode != null) {
                    break;
                }
            } else if (child instanceof AbstractServiceTreeNode) {
                ServiceWrapper wrapper = ((AbstractServiceTreeNode) child)
                    .getServiceWrapper();
                File curServiceBinaryFile = wrapper.getBinaryFile();
                if (curServiceBinaryFile != null && curServiceBinaryFile.equals(binaryFile)) {
                    serviceNode = (AbstractServiceTreeNode) child;
                    break;
                }
            }
        }
        return serviceNode;

    }

    /** 
     * Finds service node inside this group by the specified panel id (works for any kind of service). 
     * 
     * @param panelId Panel id to compare service tree node with.
     * 
     * @return Service tree node or <code>null</code> if not found.
     */
    public AbstractServiceTreeNode getServiceByPanelId(int panelId) {

        // Compares the panel id with getId() of each service node, searching subgroups
        // depth-first.
        AbstractServiceTreeNode serviceNode = null;

        for (WorkspaceTreeNode child : childNodes) {

            if (child instanceof IndicatorsGroupNode) {

                serviceNode = ((IndicatorsGroupNode) child).getServiceByPanelId(panelId);

                if (serviceNode != null) {
                    break;
                }

            } else if (child instanceof AbstractServiceTreeNode) {

                if (((AbstractServiceTreeNode) child).getId() == panelId) {
                    serviceNode = (AbstractServiceTreeNode) child;
                    break;
                }

            }

        }
        return serviceNode;

    }

    /** 
     * Finds DukaIndTreeNode node inside this group by the specified indicator name.
     * 
     * @param indName Indicator name to compare service tree node with.
     * 
     * @return DukaIndTreeNode or <code>null</code> if not found.
     */
    public DukaIndTreeNode getIndicatorByName(String indName) {

        // The name comparison ignores case. The first match in depth-first order is returned.
        DukaIndTreeNode indicatorNode = null;

        for (WorkspaceTreeNode child : childNodes) {

            if (child instanceof IndicatorsGroupNode) {

                indicatorNode = ((IndicatorsGroupNode) child).getIndicatorByName(indName);

                if (indicatorNode != null) {
                    break;
                }

            } else if (child instanceof DukaIndTreeNode) {

                if (((DukaIndTreeNode) child).getIndicatorName().equalsIgnoreCase(indName)) {
                    indicatorNode = (DukaIndTreeNode) child;
                    break;
                }

            }

        }
        return indicatorNode;

    }

}
