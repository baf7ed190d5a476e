/*
 * Registers an existing indicator source file in the workspace tree without prompting or opening
 * an editor. On a background thread, executeInternal stores a File parameter in the sourceFile
 * field and calls createNew. createNew builds a wrapper and tree node from that file, then inserts
 * and selects the node on the event dispatch thread.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;

import java.awt.EventQueue;
import java.io.File;

/**
 * Operates on treenodes.
 * 
 */
public class AddCustomIndicatorWithoutPromptAction extends CustomIndicatorAction {

    /**
     * Written by the background thread and read by createNew on that same thread; its value
     * persists between calls.
     */
    private File sourceFile;

    @Override
    protected Object executeInternal(final Object param) {

        /*
         * Creation runs on a separate thread; the tree is updated on the
         * event dispatch thread.
         */

        new Thread() {

            @Override
            public void run() {

                // A non-File parameter leaves sourceFile as it was, so createNew uses any earlier
                // file or returns early if none was ever set.
                if (param instanceof File) {
                    sourceFile = (File) param;
                }

                createNew();
            }
        }.start();

        return null;
    }

    private void createNew() {

        if (sourceFile == null) {
            return;
        }

        CustIndicatorWrapper indicatorWrapper = new CustIndicatorWrapper();
        indicatorWrapper.setSourceFile(sourceFile);
        // The wrapper points at an existing file, so it is not flagged as new and unsaved, unlike
        // indicators made by AddCustomIndicatorAction.
        indicatorWrapper.setNewUnsaved(false);

        final CustIndTreeNode custIndTreeNode = workspaceNodeFactory.createCustIndTreeNodeFrom(indicatorWrapper);

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                workspaceJTree.addCustIndTreeNode(custIndTreeNode);
                workspaceJTree.selectNode(custIndTreeNode);
            }
        });
    }

}
