/*
 * Runs the strategy of the selected workspace tree node locally. executeInternal only records the
 * node; runStrategy later refuses a node that is already starting or running, sets the starting
 * flag and clears it when startStrategyImpl returns true or throws. startStrategyImpl rejects
 * remote strategies that are not PRIVATE or PUBLIC, and prepareAndStart chooses between compiling
 * the source and starting the binary from which files exist and which is newer. compileAndRun and
 * startStrategy attach a StrategyListener whose callbacks update the node on the Swing event
 * thread. Subclasses override these two hooks to change where the strategy runs.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.CompileAndRunAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.gui.component.chart.ServiceSourceEditorPanel;
import com.dalralix.dds2.greed.gui.component.chart.holders.IChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.chart.listeners.IEventHandler;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;
import com.dalralix.dds2.greed.gui.component.tree.RemoteStrategyWrapper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceTreePanel;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run task action of workspace tree node
 *
 */
public class RunTaskAction extends TreeAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunTaskAction.class);

    WorkspaceTreePanel workspaceTreePanel;
    IChartTabsAndFramesController chartTabsAndFramesController;
    /**
     * Set by executeInternal and read by runStrategy, startStrategy and the listener, so
     * executeInternal must run before runStrategy.
     */
    StrategyTreeNode strategyTreeNode;
    /**
     * Stays null unless the four-argument constructor is used; it is passed unchanged to both the
     * compile path and the binary start path.
     */
    String presetName = null;

    RunTaskAction(
            WorkspaceJTree workspaceJTree,
            WorkspaceTreePanel workspaceTreePanel,
            IChartTabsAndFramesController chartTabsAndFramesController,
            String presetName) {

        this(workspaceJTree, workspaceTreePanel, chartTabsAndFramesController);
        this.presetName = presetName;
    }

    RunTaskAction(
            WorkspaceJTree workspaceJTree,
            WorkspaceTreePanel workspaceTreePanel,
            IChartTabsAndFramesController chartTabsAndFramesController) {

        super(workspaceJTree);

        this.workspaceTreePanel = workspaceTreePanel;
        this.chartTabsAndFramesController = chartTabsAndFramesController;
    }

    @Override
    public Object executeInternal(Object param) {
        // Only records the node; the run itself happens when runStrategy is called.
        this.strategyTreeNode = (StrategyTreeNode) param;
        return null;
    }

    public void runStrategy() {

        StrategyWrapper strategyWrapper = strategyTreeNode.getServiceWrapper();

        // A node that is starting, running locally or running remotely is left alone, which keeps
        // a second click from starting it twice.
        if (!(strategyTreeNode.isStarting() || strategyTreeNode.isRunning() || strategyTreeNode.isRunningRemotely())) {
            try {
                strategyTreeNode.setStarting(true);
                // A true result means no callback or event will clear the flag later, so it is
                // cleared here.
                if (startStrategyImpl(strategyWrapper, strategyTreeNode)) {
                    strategyTreeNode.setStarting(false);
                }
            } catch (RuntimeException e) {
                LOGGER.debug("Error starting strategy.", e);
                strategyTreeNode.setStarting(false);
            }
        }
    }

    /**
     * @param strategyWrapper    the strategy to be proceeded
     * @param strategyTreeNode   the tree node where strategy is placed to
     *
     * @return Return true if node must change it's state to 'idle' immediately
     */
    protected boolean startStrategyImpl(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode) {

        // check if selected strategy is allowed for execution
        if (strategyWrapper.isRemote()) {
            RemoteStrategyWrapper wrapper = (RemoteStrategyWrapper) strategyWrapper;
            // Only PRIVATE and PUBLIC remote strategies may run locally; every other type shows an
            // error and returns true so the node is released.
            switch (wrapper.getStrategyType()) {
                case PRIVATE:
                case PUBLIC:
                    break;
                default:
                    showError("joption.pane.error.local.mode.not.supported");
                    return true;
            }
        }

        return prepareAndStart(strategyWrapper, strategyTreeNode);
    }

    /**
     * Returns true when nothing is left pending and false when a compile event will finish the
     * start. No files gives true; a missing binary with a .java or .mq4 source compiles; a missing
     * source with a .jfx binary starts the binary; any other case compares the two files.
     */
    protected boolean prepareAndStart(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode) {

        // file of jfx(binary) format is the first choice
        File binaryFile = strategyWrapper.getBinaryFile();

        // file of java(source) file is a second choice
        // file of mq4(source) file is a third choice
        File sourceFile = strategyWrapper.getSourceFile();

        ServiceSourceEditorPanel serviceSourceEditorPanel = chartTabsAndFramesController.getEditorPanel(strategyWrapper);

        // neither binaryFile nor sourceFile found
        if (binaryFile == null && sourceFile == null) {
            return true;
        }
        // binaryFile not found, but sourceFile is found [JAVA]
        else if (binaryFile == null && (sourceFile.getAbsolutePath().endsWith(".java") || sourceFile.getAbsolutePath().endsWith(".mq4"))) {
            // check if strategy file had been opened
            if (serviceSourceEditorPanel != null) {
                // file is opened
                // ask to save content
                if (!serviceSourceEditorPanel.save()) {
                    // Saving failed or was declined, so nothing runs and the caller releases the
                    // node.
                    return true;
                }
            }
            // The compile action publishes asynchronously and finishes the start through the
            // listener, so the node must stay 'starting'.
            compileAndRun(strategyWrapper, strategyTreeNode);
            return false;
        }
        // sourceFile not found, but binaryFile is found [JFX]
        else if (sourceFile == null && binaryFile.getAbsolutePath().endsWith(".jfx")) {
            startStrategy(strategyWrapper, binaryFile);
            return true;
        }

        // when we reach here it means both files either [JAVA,JFX] or [JAVA]
        // check strategy file had been opened
        if (serviceSourceEditorPanel != null && serviceSourceEditorPanel.getEditor().contentWasModified()) {
            // file is opened
            // ask to save content
            if (!serviceSourceEditorPanel.save()) {
                // A modified open editor that cannot be saved stops the run, so stale source is
                // never compiled.
                return true;
            }
        }

        // check if source file is newer then jfx binary
        if (sourceFile.lastModified() > binaryFile.lastModified()) {
            // For example, a source modified at 2000 ms and a binary at 1500 ms recompiles; equal
            // times, or an older source, start the existing binary.
            compileAndRun(strategyWrapper, strategyTreeNode);
            return false;
        } else {
            startStrategy(strategyWrapper, binaryFile);
            return true;
        }
    }

    protected void compileAndRun(StrategyWrapper strategyWrapper, StrategyTreeNode strategyTreeNode) {
        GreedContext.publishEvent(new CompileAndRunAction(this, strategyWrapper, strategyTreeNode, true,
                createStrategyListener(strategyTreeNode), presetName));
    }

    /**
     * Uses the strategyTreeNode field, not a parameter, to build the listener, so it relies on
     * executeInternal having set that field.
     */
    protected void startStrategy(StrategyWrapper strategyWrapper, File binaryFile) {
        JFRunnables.get()
                .startStrategy((Frame) GreedContext.get("clientGui"), binaryFile, createStrategyListener(strategyTreeNode), presetName);
    }

    /**
     * Listener that keeps the node's running id, running flag and starting flag in step with the
     * strategy process.
     */
    private StrategyListener createStrategyListener(final StrategyTreeNode strategyTreeNode) {
        return new StrategyListener() {

            @Override
            public void strategyStarted(final long processId) {
                // Posted with invokeLater so node and tree-model changes run on the Swing event
                // thread, whatever thread calls the listener.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        strategyTreeNode.setRunningStrategyId(processId);
                        strategyTreeNode.setRunning(true);
                        strategyTreeNode.setStarting(false);
                        // nodeChanged makes the tree repaint this node, and the chart controller
                        // is told that state changed.
                        workspaceJTree.getModel().nodeChanged(strategyTreeNode);
                        chartTabsAndFramesController.handle(IEventHandler.Event.STRATEGY_STATE_CHANGED, null);
                    }
                });
            }

            @Override
            public void strategyStopped(long processId) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // while another run of the node's strategy goes on, the node shows that one
                        long shown = StrategiesContentPane.runningProcessOf(strategyTreeNode);
                        // A result of 0 means no other run exists, so the node goes idle. For
                        // example, with runs 7 and 9 alive, stopping 7 leaves the node running and
                        // showing id 9.
                        strategyTreeNode.setRunning(shown != 0);
                        if (shown != 0) {
                            strategyTreeNode.setRunningStrategyId(shown);
                        }
                        strategyTreeNode.setStarting(false);
                        workspaceJTree.getModel().nodeChanged(strategyTreeNode);
                        chartTabsAndFramesController.handle(IEventHandler.Event.STRATEGY_STATE_CHANGED, null);
                    }
                });
            }

            @Override
            public void strategyStartingFailed() {
                // Only the starting flag is cleared here, directly on the calling thread, with no
                // tree refresh or chart event.
                strategyTreeNode.setStarting(false);
            }
        };
    }

    /**
     * Shows a localized error dialog over the tree; any arguments are filled in through
     * getTextWithArgumentKeys.
     */
    private void showError(String messageKey, Object... arguments) {
        JOptionPane.showMessageDialog(workspaceJTree, LocalizationManager.getTextWithArgumentKeys(
                messageKey, arguments), LocalizationManager.getText("error.title"), JOptionPane.INFORMATION_MESSAGE);
    }

}
