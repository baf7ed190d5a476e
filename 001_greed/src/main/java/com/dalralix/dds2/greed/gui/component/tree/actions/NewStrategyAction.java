/*
 * Creates a new local strategy: it gets a source file from FileChooserDialogHelper, wraps it,
 * builds a stopped bean with a fresh service id, adds the resulting node to the tree, selects it
 * and opens it in the editor. The new node is returned to the caller.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

import java.io.File;

/**
 * A new strategy: a source made from the strategy template in the strategies folder, added to the
 * tree as an own strategy and opened in the editor.
 */
class NewStrategyAction extends StrategyAction {

    @Override
    protected Object executeInternal(Object param) {
        File sourceFile = FileChooserDialogHelper.findOrCreateFileFor("strategy");
        StrategyWrapper wrapper = new StrategyWrapper();
        wrapper.setSourceFile(sourceFile);

        StrategyNewBean bean = new StrategyNewBean();
        // Each new strategy takes the next service id from IdManager, which also keys the editor
        // tab opened below.
        bean.setId(IdManager.getInstance().getNextServiceId());
        bean.resetDates();
        bean.setType(StrategyType.LOCAL);
        bean.setStatus(JFRunnableStatus.STOPPED);
        // The bean's name is read from the wrapper after setSourceFile, so it is derived from the
        // chosen file.
        bean.setName(wrapper.getName());
        bean.setSourceFile(sourceFile);

        StrategyTreeNode node = workspaceNodeFactory.createStrategyTreeNodeFrom(wrapper, bean);
        // The node is added and selected before the editor opens, so the strategy is already
        // visible in the tree when its editor appears.
        workspaceJTree.addStrategyTreeNode(node);
        workspaceJTree.selectNode(node);
        // newService is true, so the editor opens even if the file has no content to load yet.
        edit(node, true, ServiceSourceType.STRATEGY);
        return node;
    }
}
