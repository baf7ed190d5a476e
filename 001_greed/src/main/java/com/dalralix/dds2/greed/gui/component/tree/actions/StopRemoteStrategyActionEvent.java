/*
 * Asks the server to stop a strategy that is running remotely for a tree node. updateGuiBefore
 * shows a 'stopping' notice. doAction sends a stop request carrying the node's remote process id,
 * plus the strategy file id for remote wrappers, and records an error key when the server replies
 * with an ErrorResponseMessage. updateGuiAfter acts only on that error: a node marked for removal
 * on terminate has its mark cleared and the user is asked whether to delete it anyway, while other
 * nodes get a plain error message.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.StrategyMessages;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.component.tree.RemoteStrategyWrapper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.transport.common.msg.ProtocolMessage;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.dalralix.transport.common.msg.strategy.StrategyStopRequestMessage;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StopRemoteStrategyActionEvent extends AppActionEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(StopRemoteStrategyActionEvent.class);

    private StrategyTreeNode strategyTreeNode;
    private String errorMessageKey;

    public StopRemoteStrategyActionEvent(WorkspaceJTree source, StrategyTreeNode strategyTreeNode) {
        super(source, true, true);
        this.strategyTreeNode = strategyTreeNode;
    }

    @Override
    public void updateGuiBefore() {
        StrategyWrapper wrapper = strategyTreeNode.getServiceWrapper();
        StrategyMessages.stoppingStrategy(true, wrapper);
    }

    @Override
    public WorkspaceJTree getSource() {
        return (WorkspaceJTree) super.getSource();
    }

    @Override
    public void doAction() {
        // Reset first so that only this request's response decides what updateGuiAfter does.
        errorMessageKey = null;
        StrategyWrapper wrapper = strategyTreeNode.getServiceWrapper();

        StrategyStopRequestMessage request = new StrategyStopRequestMessage();
        request.setPid(strategyTreeNode.getRemoteProcessId());
        if (wrapper.isRemote()) {
            // Local wrappers have no remote file id, so their request carries only the process id.
            request.setFileId(((RemoteStrategyWrapper) wrapper).getRemoteStrategyId());
        }

        GreedTransportClient transport = (GreedTransportClient) GreedContext.get("transportClient");
        // Any response other than ErrorResponseMessage, including null, leaves errorMessageKey
        // null and counts as a successful stop.
        ProtocolMessage response = transport.controlRequest(request);
        if (response instanceof ErrorResponseMessage) {
            LOGGER.error("Cannot stop remotely running strategy. " + ((ErrorResponseMessage) response).getReason());
            errorMessageKey = "joption.pane.error.stop.remote.strategy";
        }
    }

    @Override
    public final void updateGuiAfter() {
        if (null != errorMessageKey) {
            if (strategyTreeNode.isRemoveOnTerminate()) {
                // show delete strategy question
                strategyTreeNode.setRemoveOnTerminate(false);
                // The removal mark is already cleared, so a later failed stop shows the plain
                // message instead of asking again.
                int answer = JOptionPane.showConfirmDialog(getSource(), LocalizationManager
                        .getText("joption.pane.error.stop.confirm.delete.strategy"),
                        LocalizationManager.getText("joption.pane.error"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    // Deletes the node only on an explicit yes; no or closing the dialog keeps it
                    // in the tree.
                    getSource().removeStrategyTreeNode(strategyTreeNode);
                }
            } else {
                // just show error message
                JOptionPane.showMessageDialog(getSource(), LocalizationManager.getText(errorMessageKey),
                        LocalizationManager.getText("joption.pane.error"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

}
