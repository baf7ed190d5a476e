/*
 * Compiles the service behind a tree node. Any open source editor for that service is saved first,
 * then a CompileAndRunAction for the service's source file is published. Nodes that are not
 * service nodes, and editors that fail to save, end the action without compiling.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.CompileAndRunAction;
import com.dalralix.dds2.greed.gui.component.chart.ServiceSourceEditorPanel;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.AbstractServiceTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.io.File;

/**
 * Compile strategy from Source Panel.
 */
class CompileStrategyAction extends TreeAction {

    /** Tab-and-frames controller. */
    IChartTabsAndFramesController chartTabsAndFramesController;

    /**
     * Creates action.
     *
     * @param workspaceJTree workspaceTree
     */
    CompileStrategyAction(WorkspaceJTree workspaceJTree, IChartTabsAndFramesController chartTabsAndFramesController) {
        super(workspaceJTree);
        this.chartTabsAndFramesController = chartTabsAndFramesController;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Object executeInternal(Object param) {
        // The cast accepts any WorkspaceTreeNode, and only AbstractServiceTreeNode instances go
        // any further.
        WorkspaceTreeNode workspaceTreeNode = (WorkspaceTreeNode) param;

        if (!(workspaceTreeNode instanceof AbstractServiceTreeNode)) {
            return null;
        }

        final AbstractServiceTreeNode abstractServiceTreeNode = (AbstractServiceTreeNode) workspaceTreeNode;

        // Compilation reads the source file, so if the open editor fails to save, the action stops
        // rather than compiling the file on disk without those edits.
        if (!save(abstractServiceTreeNode)) {
            return null;
        }

        // Prepare source file
        File sourceFile = abstractServiceTreeNode.getServiceWrapper().getSourceFile();
        executeCompilation(sourceFile, abstractServiceTreeNode);
        return null;
    }

    /**
     * Execute compilation.
     *
     * @param sourceFile   File to compile.
     * @param selectedNode Node whose service is compiled.
     */
    private void executeCompilation(File sourceFile, AbstractServiceTreeNode selectedNode) {
        ServiceWrapper serviceWrapper = selectedNode.getServiceWrapper();
        serviceWrapper.setSourceFile(sourceFile);

        CompileAndRunAction runAction =
                new CompileAndRunAction(
                        this,
                        serviceWrapper,
                        selectedNode,
                        false,
                        null);

        // The compilation itself runs when the published CompileAndRunAction is handled, so this
        // method returns before it completes.
        GreedContext.publishEvent(runAction);
     }

    /**
     * Saves the source editor panel of the service, if one is open.
     *
     * @return true if no editor panel is open or it was saved
     */
    private boolean save(AbstractServiceTreeNode abstractServiceTreeNode) {
        ServiceWrapper serviceWrapper = abstractServiceTreeNode.getServiceWrapper();
        ServiceSourceEditorPanel serviceSourceEditorPanel = chartTabsAndFramesController.getEditorPanel(serviceWrapper);
        // With no open editor there is nothing to save, and the result is true without calling
        // save.
        return serviceSourceEditorPanel == null || serviceSourceEditorPanel.save();
    }

}
