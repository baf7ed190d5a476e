package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.jss.nofication.bean.RemoteStrategyStopBean;

/**
 * The strategy server stopped a process: its strategy no longer shows as running there, and it
 * leaves the tree when it was to be removed once stopped.
 */
public class StopRemoteStrategyResponseAppAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private final RemoteStrategyStopBean bean;

    public StopRemoteStrategyResponseAppAction(Object source, RemoteStrategyStopBean bean) {
        super(source, false, true);
        this.bean = bean;
    }

    @Override
    public void updateGuiAfter() {
        StrategyTreeNode node = RemoteStrategyNodes.byRemoteProcessId(bean.getPid());
        if (node != null) {
            WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
            tree.updateRemoteStrategy(node, null, false, (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE));
            if (node.isRemoveOnTerminate()) {
                tree.removeStrategyTreeNode(node);
            }
        }
    }
}
