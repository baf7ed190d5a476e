/*
 * Lays out a filter text field above a scrolled workspace tree and re-filters the tree each time
 * the field's text changes. Every edit of the field's document calls filter, which hands the
 * trimmed text to the tree's own filter method, so how names are matched is decided by the tree,
 * not here.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The workspace tree with its filter field above it: typing in the field shows only the
 * strategies, indicators and plugins whose names hold the text.
 */
public class WorkspaceTreePanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final WorkspaceJTree workspaceJTree;
    private final JTextField filterField = new JTextField();

    public WorkspaceTreePanel(WorkspaceJTree workspaceJTree) {
        super(new BorderLayout());
        this.workspaceJTree = workspaceJTree;
        // All three document callbacks route to the same filter call, so typing, deleting, pasting
        // and attribute changes each refresh the tree right away.
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });
        add(filterField, BorderLayout.NORTH);
        add(new JScrollPane(workspaceJTree), BorderLayout.CENTER);
    }

    private void filter() {
        // Trimming means that spaces typed before or after a name never change what the tree
        // shows; a field holding only spaces passes an empty string.
        workspaceJTree.filter(filterField.getText().trim());
    }

    public WorkspaceJTree getWorkspaceJTree() {
        return workspaceJTree;
    }
}
