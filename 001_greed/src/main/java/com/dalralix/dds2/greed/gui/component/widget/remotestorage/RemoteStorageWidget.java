/*
 * Lists the workspace's strategy nodes that report running remotely, each shown as its name with
 * its remote process id, and stops the selected ones through the tree action factory. The list is
 * filled once at construction and again only when refresh is called, as the refresh button does.
 * Stopping a strategy does not refresh the list by itself.
 */
package com.dalralix.dds2.greed.gui.component.widget.remotestorage;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The strategies running on the strategy server, by process id; a selected one can be stopped.
 */
public class RemoteStorageWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<StrategyTreeNode> model = new DefaultListModel<>();
    private final JList<StrategyTreeNode> list = new JList<>(model);

    public RemoteStorageWidget(Integer panelId) {
        super(panelId, "tab.remote.storage");
        containerType = ContainerType.BOTTOM;
        // The renderer builds the text, for example "MyStrategy (42)", and hands it to a fresh
        // default renderer for each cell, so the node's own toString is never shown.
        list.setCellRenderer((jList, node, index, selected, focus) -> new javax.swing.DefaultListCellRenderer()
                .getListCellRendererComponent(jList, node.getName() + " (" + node.getRemoteProcessId() + ")", index, selected, focus));
        JButton refresh = new JButton(LocalizationManager.getText("button.refresh"));
        refresh.addActionListener(e -> refresh());
        JButton stop = new JButton(LocalizationManager.getText("button.stop"));
        stop.addActionListener(e -> {
            // JList allows multiple selection by default, so each selected node gets its own
            // STOP_REMOTE_TASK action; with nothing selected nothing happens.
            for (StrategyTreeNode node : list.getSelectedValuesList()) {
                ((JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER)).getTreeActionFactory()
                        .createAction(TreeActionType.STOP_REMOTE_TASK).execute(node);
            }
        });
        TransparentPanel buttons = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(refresh);
        buttons.add(stop);
        TransparentPanel panel = new TransparentPanel(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        setContentPanel(panel);
        refresh();
    }

    /** Lists again the strategies of the workspace that run on the strategy server. */
    public void refresh() {
        // Clearing first means the whole list, and any selection in it, is rebuilt from the
        // current state of the strategies tree.
        model.clear();
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            if (node.isRunningRemotely()) {
                model.addElement(node);
            }
        }
    }
}
