/*
 * Creates a new, unsaved custom indicator source in the workspace, either from a template node's
 * class or as a fresh file, and opens it in an editor. executeInternal accepts a single node, a
 * list of nodes, or an Object[] of node and dockable id; anything else creates a blank indicator.
 * The work runs on a new thread, so file creation does not run on the caller's thread. Each
 * creation builds a CustIndicatorWrapper and its tree node, then queues editor opening and tree
 * insertion onto the event dispatch thread.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;

import java.awt.EventQueue;
import java.util.List;

/**
 * Operates on treenodes.
 * 
 */
class AddCustomIndicatorAction extends CustomIndicatorAction {

    @Override
    protected Object executeInternal(final Object param) {
        
        /*
         * Creation runs on a separate thread; the tree and editor are updated on the event dispatch thread.
         */
        
        new Thread() {

            @Override
            public void run() {
                if (param instanceof WorkspaceTreeNode) {
                    createNew((WorkspaceTreeNode) param, -1);
                } else if (param instanceof List) {
                    // Each node in the list gets its own indicator, created one after another on
                    // this same background thread.
                    for (WorkspaceTreeNode workspaceTreeNode : (List<WorkspaceTreeNode>) param) {
                        createNew(workspaceTreeNode, -1);
                    }
                } else if (param instanceof Object[]) {
                    Object[] params = (Object[]) param;
                    createNew((WorkspaceTreeNode) params[0], (Integer) params[1]);
                } else {
                    // Any other parameter, including null, creates an indicator from scratch with
                    // no dockable id.
                    createNew(null, -1);
                }
            }
        }.start();

        return null;
    }

    private void createNew(WorkspaceTreeNode workspaceTreeNode, final int dockableId) {

        final CustIndicatorWrapper indicatorWrapper = new CustIndicatorWrapper();
        indicatorWrapper.setNewUnsaved(true);
        // Only a DukaIndTreeNode selects the template path; any other node, or null, takes the
        // from-scratch branch.
        if (workspaceTreeNode instanceof DukaIndTreeNode) { // create sample from template

            String templateClassName = ((DukaIndTreeNode) workspaceTreeNode).getClassName();
            // An empty template class name ends creation with no file, node or editor created.
            if (templateClassName.isEmpty()) {
                return;
            }
            // The template name is the simple class name: for "a.b.SampleInd" it is "SampleInd",
            // and a name without dots is used as is.
            indicatorWrapper.setTemplateName(templateClassName.contains(".") 
                    ? templateClassName.substring(templateClassName.lastIndexOf(".") + 1) : templateClassName);

            String indicatorClassName = indicatorWrapper.getName();
            // A leading "*" on the wrapper's name is stripped before the name is used as the class
            // name of the new source file.
            indicatorClassName = indicatorClassName.startsWith("*") ? indicatorClassName.substring(1) : indicatorClassName;
            indicatorWrapper.setSourceFile(FileChooserDialogHelper.createCustIndByTemplate(indicatorClassName, templateClassName));

        } else { // create from scratch

            indicatorWrapper.setSourceFile(FileChooserDialogHelper.findOrCreateFileFor("ind"));
        }
        
        final CustIndTreeNode custIndTreeNode = workspaceNodeFactory.createCustIndTreeNodeFrom(indicatorWrapper);

        // Swing components are updated on the event dispatch thread, so the editor and tree
        // changes are queued there. The editor opens under the node's id and the dockable id,
        // which is -1 unless an Object[] supplied one.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                chartTabsAndFramesController.addServiceSourceEditor(custIndTreeNode.getId(), indicatorWrapper,
                            ServiceSourceType.INDICATOR, dockableId);
                workspaceJTree.addCustIndTreeNode(custIndTreeNode);
                workspaceJTree.selectNode(custIndTreeNode);
            }
        });
    }


}
