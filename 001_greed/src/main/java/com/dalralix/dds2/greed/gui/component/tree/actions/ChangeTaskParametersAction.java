/*
 * Lets the user edit the parameters of a strategy that is already running, as shown by a strategy
 * tree node. For a remotely running node, the cached remote parameters are shown in a modal
 * dialog, and the edited list is handed to ChangeRemoteTaskParametersActionEvent. That event sends
 * a StrategyUpdateRequestMessage in doAction, then in updateGuiAfter either shows an error or asks
 * the server for the current values. For a local run, the running wrapper is looked up by id, the
 * dialog is shown over the nearest enclosing Frame, and the resulting task is executed in that
 * strategy's process. errorMessageKey is written in doAction and read in updateGuiAfter, so that
 * order matters.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.IStrategy;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.execution.Task;
import com.dalralix.api.impl.execution.TaskParameter;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.ParametersDialog;
import com.dalralix.dds2.greed.agent.strategy.StrategyParameters;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.strategy.tab.actions.RequestRemoteStrategyParametersAction;
import com.dalralix.dds2.greed.gui.component.tree.RemoteStrategyWrapper;
import com.dalralix.dds2.greed.gui.component.tree.StrategyHelper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.transport.common.msg.ProtocolMessage;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.dalralix.transport.common.msg.strategy.StrategyParameter;
import com.dalralix.transport.common.msg.strategy.StrategyUpdateRequestMessage;

import java.awt.Container;
import java.awt.Frame;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChangeTaskParametersAction extends TreeAction {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeTaskParametersAction.class);

    /**
     * Creates action.
     * @param workspaceJTree
     *
     */
    ChangeTaskParametersAction(WorkspaceJTree workspaceJTree) {
        super(workspaceJTree);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object executeInternal(Object param) {

        // The parameter must be a StrategyTreeNode, and any other type fails with a
        // ClassCastException.
        StrategyTreeNode strategyTreeNode = (StrategyTreeNode) param;
        if (strategyTreeNode.isRunningRemotely()) {
            //we should prepare param list
            List<StrategyRunParameter> oldParameters = strategyTreeNode.getRemoteParameters();

            // Without cached remote parameters no dialog opens and the action ends.
            if (oldParameters != null) {
                ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
                ParametersDialog dialog = new ParametersDialog(clientForm, oldParameters, true);
                List<StrategyRunParameter> newParameters = dialog.showModal();

                // A null list from the dialog ends the action without sending anything to the
                // server.
                if (newParameters != null) {
                    GreedContext.publishEvent(new ChangeRemoteTaskParametersActionEvent(workspaceJTree, strategyTreeNode,
                            newParameters));
                }
            }
        } else {
            long processId = strategyTreeNode.getRunningStrategyId();
            StrategyWrapper strategyWrapper = JFRunnables.get().getRunningStrategy(processId);
            // The strategy may have stopped since the node was drawn, and then no wrapper is found
            // for the id and nothing is shown.
            if (strategyWrapper == null) {
                return null;
            }

            IStrategy str;
            try {
                str = strategyWrapper.getStrategy();
            } catch (Exception e) {
                LOGGER.error("Error while getting strategy from wrapper", e);
                return null;
            }

            // Walks up the parent chain to the first Frame. If the tree is not inside one,
            // parentFrame stays null and the dialog is created with no owner.
            Frame parentFrame = null;
            Container container = workspaceJTree;
            for (;;) {
                container = container.getParent();
                if (container == null)
                    break;

                if (container instanceof Frame) {
                    parentFrame = (Frame) container;
                    break;
                }
            }

            // Stored parameter definitions are looked up by the strategy's name, not by its
            // process id.
            HashMap<String, Variable> params = StrategyParameters.getParameters(strategyWrapper.getName());
            Task<?> result = new ParametersDialog(parentFrame, str, true, strategyWrapper.getBinaryFile()).showParam(params);

            if (result != null) {
                // The cast assumes the dialog's task is always a TaskParameter.
                TaskParameter task = (TaskParameter)result;
                task.setPrintChangeMessage(true); // true for parameters change in started strategy
                // The task runs inside the process identified by processId, the same id used to
                // find the wrapper.
                JFRunnables.get().executeTask(processId, result);
            }
        }
        return null;
    }



    static class ChangeRemoteTaskParametersActionEvent extends AppActionEvent {

        private final StrategyTreeNode strategyTreeNode;
        private final List<StrategyRunParameter> params;
        private String errorMessageKey; // null if there was no errors during action


        public ChangeRemoteTaskParametersActionEvent(WorkspaceJTree workspaceJTree, StrategyTreeNode strategyTreeNode,
                                                     List<StrategyRunParameter> params) {
            // errorMessageKey starts out null and is reset at the start of every doAction.
            super(workspaceJTree, false, true);
            this.strategyTreeNode = strategyTreeNode;
            this.params = params;
        }

        @Override
        public WorkspaceJTree getSource() {
            // The cast holds because the only constructor passes a WorkspaceJTree as the source.
            return (WorkspaceJTree) super.getSource();
        }

        @Override
        public void doAction() {
            // Clearing it first means an error from an earlier run of this event does not show
            // after a later success.
            errorMessageKey = null;

            StrategyWrapper wrapper = strategyTreeNode.getServiceWrapper();

            Collection<StrategyParameter> parameters = StrategyHelper.convert(params);

            StrategyUpdateRequestMessage message = new StrategyUpdateRequestMessage();
            message.setPid(strategyTreeNode.getRemoteProcessId());
            // The file id is only added for remote wrappers, and the isRemote check is what makes
            // the RemoteStrategyWrapper cast hold.
            if (wrapper.isRemote()) {
                message.setFileId(((RemoteStrategyWrapper) wrapper).getRemoteStrategyId());
            }
            message.setParameters(parameters);

            GreedTransportClient transport = (GreedTransportClient)GreedContext.get("transportClient");
            ProtocolMessage response = transport.controlRequest(message);

            // Only an ErrorResponseMessage counts as failure, so any other response, a null one
            // included, goes on to the refresh in updateGuiAfter.
            if (response instanceof ErrorResponseMessage) {
                errorMessageKey = "Error while changing parameters of remotely running strategy.";
            }
        }

        @Override
        public void updateGuiAfter() {
            // The error is shown with the INFORMATION_MESSAGE icon, under the localized
            // "error.title" title.
            if (errorMessageKey != null) {
                String message = LocalizationManager.getTextWithArgumentKeys(errorMessageKey);
                String title = LocalizationManager.getText("error.title");
                JOptionPane.showMessageDialog(getSource(), message, title, JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The server is asked for the values its instance now holds, which the next change starts from.
                GreedContext.publishEvent(new RequestRemoteStrategyParametersAction(getSource(), strategyTreeNode.getBean()));
            }
        }
    }

}
