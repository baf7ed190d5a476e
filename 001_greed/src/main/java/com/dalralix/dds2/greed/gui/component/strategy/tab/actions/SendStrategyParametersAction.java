package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;

/**
 * The strategy server told the parameters of a process it runs: the strategy's node shows again
 * that it runs there.
 */
public class SendStrategyParametersAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private final RemoteStrategyLiveParametersBean bean;

    public SendStrategyParametersAction(Object source, RemoteStrategyLiveParametersBean bean) {
        super(source, false, true);
        this.bean = bean;
    }

    @Override
    public void updateGuiAfter() {
        StrategyTreeNode node = RemoteStrategyNodes.byRemoteProcessId(bean.getPid());
        if (node != null) {
            GreedContext.getWorkspaceJTree().getModel().nodeChanged(node);
        }
    }
}
