/*
 * Tree node for a strategy bean paired with a StrategyWrapper, which is either supplied by the
 * caller or built from the bean.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;

public class StrategyTreeNode extends JFRunnableTreeNode<StrategyNewBean, StrategyWrapper> {
    
    StrategyTreeNode(StrategyNewBean strategyBean, WorkspaceTreeNode parent) {
        // No wrapper is passed up; a new one is built from the bean's binary and source files and
        // marked as not new and unsaved.
        super(null, strategyBean, parent);
        wrapper = (StrategyWrapper)new StrategyWrapper();
        wrapper.setBinaryFile(strategyBean.getBinaryFile());
        wrapper.setSourceFile(strategyBean.getSourceFile());
        wrapper.setNewUnsaved(false);
    }
    
    StrategyTreeNode(StrategyWrapper strategyWrapper, StrategyNewBean strategyBean, WorkspaceTreeNode parent) {
        super(strategyWrapper, strategyBean, parent);
    }

}
