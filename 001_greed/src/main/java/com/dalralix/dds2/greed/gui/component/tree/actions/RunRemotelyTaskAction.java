/*
 * Runs a workspace strategy on the server instead of on this machine. It keeps the local run flow
 * of its parent but swaps its compile and start steps for events that end in a remote run request.
 * A start first reads the user's remote slot quota, and a quota of zero stops it with a warning.
 * Remote wrappers either have their parameters downloaded and edited in a dialog (annotated) or go
 * straight to the run request. Local files pass through the parent's prepareAndStart, which calls
 * the overridden compileAndRun or startStrategy. A successful path ends in RunRemotelyActionEvent,
 * which sends the request with a timeout and then records the remote process on the node or shows
 * a localized error.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.StrategyMessages;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.ParametersDialog;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.listeners.IEventHandler;
import com.dalralix.dds2.greed.gui.component.tree.RemoteStrategyWrapper;
import com.dalralix.dds2.greed.gui.component.tree.StrategyHelper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreePanel;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.CompilerUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.transport.common.msg.ProtocolMessage;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.dalralix.transport.common.msg.strategy.StrategyProcessDescriptor;
import com.dalralix.transport.common.msg.strategy.StrategyRunRequestMessage;
import com.dalralix.transport.common.msg.strategy.StrategyRunResponseMessage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run server strategy task action
 *
 */
public class RunRemotelyTaskAction extends RunTaskAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunRemotelyTaskAction.class);

    /**
     * Upper limit on the request, 10 * 1024 * 1024 = 10,485,760, compared against the character
     * length of the protocol string rather than a byte count.
     */
    private static final long MAX_REQUEST_SIZE = 10L*1024L*1024L;
    /**
     * Thirty seconds expressed in milliseconds (30,000), handed to the synchronous control
     * request.
     */
    private static final long REQUEST_TIMEOUT = TimeUnit.SECONDS.toMillis(30L);

    /**
     * User property key whose integer value is the number of remote execution slots.
     */
    private static final String USER_PROPERTY_JSS_QUOTA = "jss.quota";

    public RunRemotelyTaskAction(WorkspaceJTree workspaceJTree, WorkspaceTreePanel workspaceTreePanel,
            IChartTabsAndFramesController chartTabsAndFramesController) {
        super(workspaceJTree, workspaceTreePanel, chartTabsAndFramesController);
    }

    @Override
    protected boolean startStrategyImpl(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode) {
        // A missing, empty or unparsable property all come back as 0, so each of them ends here
        // with the warning.
        int remoteExecutionQuota = getRemoteExecutionQuota();
        if (0 == remoteExecutionQuota) {
            // show message
            JOptionPane.showMessageDialog(null,
                    LocalizationManager.getText("joption.pane.jforex.strategy.server.no.active.slots"),
                    LocalizationManager.getText("joption.pane.message"), JOptionPane.WARNING_MESSAGE);
            // Returning true makes runStrategy clear the node's starting flag at once, since
            // nothing was started.
            return true;
        }
        // Published events run later, so this branch returns false and the node stays 'starting'
        // until an event releases it.
        if (strategyWrapper.isRemote()) {
            RemoteStrategyWrapper wrapper = (RemoteStrategyWrapper) strategyWrapper;
            // Annotated remote strategies must fetch their parameter list from the server first;
            // the others are sent with null parameters.
            if (wrapper.isAnnotated()) {
                GreedContext.publishEvent(new ShowParametersAndRunAction(wrapper, strategyTreeNode, workspaceJTree,
                        chartTabsAndFramesController));
            } else {
                if (StrategyHelper.isRemotelySupported(strategyWrapper, NotificationUtilsProvider.getNotificationUtils())) {
                    GreedContext.publishEvent(new RunRemotelyActionEvent(wrapper, strategyTreeNode, workspaceJTree,
                            chartTabsAndFramesController, null));
                }
            }
            // node 'start' state would change after remote start response processing
            return false;
        } else {
            // Local strategies reuse the parent's file selection, which in turn calls the remote
            // overrides of compileAndRun and startStrategy below.
            return prepareAndStart(strategyWrapper, strategyTreeNode);
        }
    }

    /**
     * Instead of compiling and starting locally, compiles in a background event and then asks for
     * parameters and requests a remote run.
     */
    @Override
    protected void compileAndRun(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode) {
        GreedContext.publishEvent(new CompileAndRunRemotelyActionEvent(strategyWrapper, strategyTreeNode, workspaceJTree,
                chartTabsAndFramesController));
    }

    /**
     * Shows the parameters dialog; a null result (dialog cancelled) publishes nothing.
     * prepareAndStart returns true after this call, so the parent clears the starting flag right
     * after publishing.
     */
    @Override
    protected void startStrategy(StrategyWrapper strategyWrapper, File binaryFile) {
        if (StrategyHelper.isRemotelySupported(strategyWrapper, NotificationUtilsProvider.getNotificationUtils())) {
            List<StrategyRunParameter> params = StrategyHelper.showParametersDialog(strategyWrapper);
            if (null != params) {
                GreedContext.publishEvent(new RunRemotelyActionEvent(strategyWrapper, strategyTreeNode, workspaceJTree,
                        chartTabsAndFramesController, params));
            }
        }
    }

    /**
     * Examples: "3" gives 3, "abc" is logged and gives 0, and null or "" give 0. A value such as
     * "-1" is returned unchanged, and because it is not 0 the run goes on.
     */
    private static int getRemoteExecutionQuota() {
        String userPropertyValue = GreedContext.getUserProperty(USER_PROPERTY_JSS_QUOTA);
        if (null != userPropertyValue && !userPropertyValue.isEmpty()) {
            try {
                return Integer.parseInt(userPropertyValue);
            } catch (Exception ex) {
                LOGGER.error("Unable to parse user property : " + USER_PROPERTY_JSS_QUOTA, ex);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Compiles a strategy in doAction, then in updateGuiAfter collects parameters and publishes
     * the remote run event.
     */
    private static class CompileAndRunRemotelyActionEvent extends AppActionEvent {

        private boolean compilationOk;
        private StrategyWrapper strategyWrapper;
        private StrategyTreeNode strategyTreeNode;
        private IChartTabsAndFramesController chartTabsAndFramesController;

        public CompileAndRunRemotelyActionEvent(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode, WorkspaceJTree source,
                IChartTabsAndFramesController chartTabsAndFramesController) {
            super(source, false, true);
            this.strategyWrapper = strategyWrapper;
            this.strategyTreeNode = strategyTreeNode;
            this.chartTabsAndFramesController = chartTabsAndFramesController;
        }

        @Override
        public WorkspaceJTree getSource() {
            return (WorkspaceJTree) super.getSource();
        }

        @Override
        public void doAction() {
            // The result is kept in a field because updateGuiAfter reads it in a separate step.
            compilationOk = CompilerUtils.getInstance().runCompilation(strategyWrapper, false);
        }

        @Override
        public void updateGuiAfter() {
            // When compilation fails, the strategy is not remotely supported or the dialog is
            // cancelled, the flag is released below. Otherwise RunRemotelyActionEvent releases it
            // once the response is handled.
            if (compilationOk && StrategyHelper.isRemotelySupported(strategyWrapper, NotificationUtilsProvider.getNotificationUtils())) {
                List<StrategyRunParameter> params = StrategyHelper.showParametersDialog(strategyWrapper);
                if (null != params) {
                    GreedContext.publishEvent(new RunRemotelyActionEvent(strategyWrapper, strategyTreeNode, getSource(),
                            chartTabsAndFramesController, params));
                    return;
                }
            }
            // nothing was started, release the node
            strategyTreeNode.setStarting(false);
        }

    }

    /**
     * Downloads the parameter list of an annotated remote strategy in doAction and shows it for
     * editing in updateGuiAfter.
     */
    private static class ShowParametersAndRunAction extends AppActionEvent {

        private final RemoteStrategyWrapper wrapper;
        private final StrategyTreeNode strategyTreeNode;
        private final IChartTabsAndFramesController tabsAndFrames;
        private List<StrategyRunParameter> parameters;

        public ShowParametersAndRunAction(RemoteStrategyWrapper wrapper, StrategyTreeNode strategyTreeNode, WorkspaceJTree source,
                IChartTabsAndFramesController tabsAndFrames) {
            super(source, false, true);
            this.wrapper = wrapper;
            this.strategyTreeNode = strategyTreeNode;
            this.tabsAndFrames = tabsAndFrames;
        }

        @Override
        public WorkspaceJTree getSource() {
            return (WorkspaceJTree) super.getSource();
        }

        @Override
        public void doAction() {
            // Null signals that the download failed; updateGuiAfter turns that into an error
            // message.
            parameters = StrategyHelper.downloadParameters(wrapper);
        }

        @Override
        public void updateGuiAfter() {
            // show received parameters dialog
            if (null != parameters) {
                JFrame frame = (JFrame) GreedContext.get("clientGui");
                ParametersDialog dialog = new ParametersDialog(frame, parameters, false);
                // blocking until dialog is closed
                List<StrategyRunParameter> params = dialog.showModal();
                // only if OK button pressed OK action will be published
                if (null != params) {
                    GreedContext.publishEvent(new RunRemotelyActionEvent(wrapper, strategyTreeNode, getSource(),
                            tabsAndFrames, params));
                } else {
                    // Cancelling the dialog starts nothing, so the node goes back to idle.
                    strategyTreeNode.setStarting(false);
                }
            } else {
                // The flag is released before the modal message, so the node is idle while the
                // user reads it.
                strategyTreeNode.setStarting(false);

                // show error message
                String title = LocalizationManager.getText("joption.pane.error");
                String message = LocalizationManager.getText("joption.pane.cannot.get.strategy.parameters");
                JOptionPane.showMessageDialog(getSource(), message, title, JOptionPane.INFORMATION_MESSAGE);
            }
        }

    }

    /**
     * Builds and sends the run request in doAction, then updates the tree node or reports an error
     * in updateGuiAfter.
     */
    private static class RunRemotelyActionEvent extends AppActionEvent {

        /**
         * Logs under the outer class's name, not this nested class.
         */
        private static final Logger LOGGER = LoggerFactory.getLogger(RunRemotelyTaskAction.class);
        private final StrategyWrapper wrapper;
        private final StrategyTreeNode strategyTreeNode;
        private final IChartTabsAndFramesController chartTabsAndFramesController;
        private final List<StrategyRunParameter> params;
        private final Collection<Instrument> instruments;
        private StrategyProcessDescriptor remoteProcessDescriptor;
        private String errorMessageKey;

        public RunRemotelyActionEvent(StrategyWrapper wrapper, StrategyTreeNode strategyTreeNode, WorkspaceJTree source,
                IChartTabsAndFramesController chartTabsAndFramesController, List<StrategyRunParameter> params) {
            super(source, true, true);
            this.wrapper = wrapper;
            this.strategyTreeNode = strategyTreeNode;
            this.chartTabsAndFramesController = chartTabsAndFramesController;
            this.params = params;
            // No instrument set is supplied, so createRunRequest always receives null for
            // instruments from this event.
            this.instruments = null;
        }

        @Override
        public WorkspaceJTree getSource() {
            return (WorkspaceJTree) super.getSource();
        }

        @Override
        public void updateGuiBefore() {
            // Shows the 'starting' notice for the wrapper before the background work begins.
            StrategyMessages.startingStrategy(true, wrapper);
        }

        @Override
        public void doAction() {
            // Both results are cleared first because updateGuiAfter treats a null errorMessageKey
            // as success.
            remoteProcessDescriptor = null;
            errorMessageKey = null;
            GreedTransportClient transport = (GreedTransportClient) GreedContext.get("transportClient");
            String wrapperName = wrapper.getName();
            String strategyName;
            // Drops the last extension: "MyStrategy.jfx" becomes "MyStrategy" and "a.b.java"
            // becomes "a.b". A name with no dot, or whose only dot is at index 0 such as ".jfx",
            // is kept whole.
            int index = wrapperName.lastIndexOf(".");
            if (index > 0) {
                strategyName = wrapperName.substring(0, index);
            } else {
                strategyName = wrapperName;
            }
            try {
                StrategyRunRequestMessage request = StrategyHelper.createRunRequest(wrapper, strategyName, params, instruments);
                int requestSize = request.toProtocolString().length();
                // For example, a protocol string of 10,485,761 characters is over the limit, so it
                // is logged and never sent.
                if (requestSize > MAX_REQUEST_SIZE) {
                    LOGGER.error("Max request size exceeded : {}/{}", requestSize, MAX_REQUEST_SIZE);
                    errorMessageKey = "joption.pane.max.request.size.exceeded";
                } else {
                    try {
                        // Blocks this background step for up to REQUEST_TIMEOUT while waiting for
                        // the server's answer.
                        ProtocolMessage response = transport.controlSynchRequest(request, REQUEST_TIMEOUT);
                        // Only a StrategyRunResponseMessage counts as success. An error reply and
                        // any other type, including null, set the generic start error key.
                        if (response instanceof StrategyRunResponseMessage) {
                            remoteProcessDescriptor = ((StrategyRunResponseMessage) response).getStrategyProcessDescriptor();
                        } else if (response instanceof ErrorResponseMessage) {
                            LOGGER.error("Cannot run strategy remotely. " + ((ErrorResponseMessage) response).getReason());
                            errorMessageKey = "joption.pane.error.starting.remote.strategy";
                        } else {
                            LOGGER.error("Cannot run strategy remotely. Unsupported response: " + response);
                            errorMessageKey = "joption.pane.error.starting.remote.strategy";
                        }
                    } catch (TimeoutException e) {
                        LOGGER.error("Timeout running strategy remotely.", e);
                        errorMessageKey = "joption.pane.timeout.starting.remote.strategy";
                    }
                }
            } catch (NoSuchAlgorithmException ex) {
                LOGGER.error("Required algorythm is not supported.");
                errorMessageKey = "joption.pane.error.starting.remote.strategy";
            } catch (UnsupportedEncodingException ex) {
                LOGGER.error("Required encoding is not supported.");
                errorMessageKey = "joption.pane.error.starting.remote.strategy";
            } catch (IOException ex) {
                LOGGER.error("Error reading data.", ex);
                errorMessageKey = "joption.pane.error.starting.remote.strategy";
            }
        }

        @Override
        public void updateGuiAfter() {
            // Cleared whatever the outcome, because this event is where the remote start path
            // ends.
            strategyTreeNode.setStarting(false);
            if (null == errorMessageKey) {
                ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
                // Stores the server's process descriptor on the node, then tells the chart
                // controller that strategy state changed.
                getSource().updateRemoteStrategy(strategyTreeNode, remoteProcessDescriptor, true, storage);
                chartTabsAndFramesController.handle(IEventHandler.Event.STRATEGY_STATE_CHANGED, null);
            } else {
                JOptionPane.showMessageDialog(getSource(), LocalizationManager.getText(errorMessageKey),
                        LocalizationManager.getText("joption.pane.error"), JOptionPane.INFORMATION_MESSAGE);
            }
        }

    }

}
