package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.CustIndicatorWrapper;

/** Node of a custom indicator file, under the custom or recent indicators folder. */
public class CustIndTreeNode extends AbstractServiceTreeNode<CustIndicatorWrapper> {

    private final int serviceId;

    public CustIndTreeNode(CustIndicatorWrapper wrapper, WorkspaceTreeNode parent, int serviceId) {
        super(wrapper, parent);
        this.serviceId = serviceId;
    }

    @Override
    public int getId() {
        return serviceId;
    }
}
