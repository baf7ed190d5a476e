package com.dalralix.dds2.greed.actions.remote;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AbstractRemoteStrategyAction;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.jss.nofication.bean.RemoteStrategyProcessBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunBean;

/**
 * The strategy server started a process: the workspace strategy that runs under its process id
 * is shown again with its state.
 */
public class RemoteStrategyRunResponseAction extends AbstractRemoteStrategyAction {

    private static final long serialVersionUID = 1L;

    private final RemoteStrategyProcessBean bean;

    public RemoteStrategyRunResponseAction(Object source, RemoteStrategyRunBean bean) {
        this(source, (RemoteStrategyProcessBean) bean);
    }

    protected RemoteStrategyRunResponseAction(Object source, RemoteStrategyProcessBean bean) {
        super(source);
        this.bean = bean;
    }

    @Override
    public void updateGuiAfter() {
        StrategyTreeNode node = findNode(bean.getPid());
        if (node != null) {
            GreedContext.getWorkspaceJTree().getModel().nodeChanged(node);
        }
    }

    /** The workspace strategy that runs on the strategy server under the process id; null when none does. */
    static StrategyTreeNode findNode(String pid) {
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            if (pid != null && pid.equals(node.getRemoteProcessId())) {
                return node;
            }
        }
        return null;
    }
}
