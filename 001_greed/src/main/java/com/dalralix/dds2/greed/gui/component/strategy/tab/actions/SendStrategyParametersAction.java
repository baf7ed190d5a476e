package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;
import com.dalralix.transport.common.msg.strategy.StrategyParameter;

/**
 * The strategy server told the parameters of a process it runs: the parameters that the strategy's
 * node keeps for the next change take the values of the running instance, and the node shows again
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
            if (node.getRemoteParameters() != null) {
                for (StrategyRunParameter parameter : node.getRemoteParameters()) {
                    for (StrategyParameter live : bean.getParameters()) {
                        if (parameter.getId().equals(live.getId())) {
                            parameter.setValue(live.getValue());
                        }
                    }
                }
            }
            GreedContext.getWorkspaceJTree().getModel().nodeChanged(node);
        }
    }
}
