package com.dalralix.dds2.greed.actions.remote;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AbstractRemoteStrategyAction;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.transport.common.msg.strategy.StrategyProcessDescriptor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The processes that run on the strategy server: a workspace strategy marked as running there
 * under a process id that is not among them is marked as stopped.
 */
public class RemoteStrategiesListResponseAction extends AbstractRemoteStrategyAction {

    private static final long serialVersionUID = 1L;

    private final List<StrategyProcessDescriptor> descriptors;

    public RemoteStrategiesListResponseAction(Object source, List<StrategyProcessDescriptor> descriptors) {
        super(source);
        this.descriptors = descriptors;
    }

    @Override
    public void updateGuiAfter() {
        Set<String> running = new HashSet<String>();
        for (StrategyProcessDescriptor descriptor : descriptors) {
            running.add(descriptor.getPid());
        }
        WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
        for (StrategyTreeNode node : tree.getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            if (node.getRemoteProcessId() != null && !running.contains(node.getRemoteProcessId())) {
                tree.updateRemoteStrategy(node, null, false, (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE));
            }
        }
    }
}
