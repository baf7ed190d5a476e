/*
 * Starts plugins from the workspace tree, compiling first when there is no binary file or the
 * source is newer than it. The start goes through the plugin disclaimer dialog, which is given a
 * runnable. That runnable reopens the plugin's message panel if needed and starts the plugin with
 * a listener that records its process id and status and redraws the node. It then saves the bean.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.servicesources.CompilePluginAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.console.MessagePanelManager;
import com.dalralix.dds2.greed.gui.component.dialog.disclaimers.DisclaimerDialogProvider;
import com.dalralix.dds2.greed.gui.component.plugin.IPluginRunnable;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunPluginTaskAction extends TreeAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunPluginTaskAction.class);

    /**
     * Passed unchanged to every plugin start call.
     */
    private final boolean showParamDialog;

    public RunPluginTaskAction(boolean showParamDialog) {
        this.showParamDialog = showParamDialog;
    }

    @Override
    protected Object executeInternal(Object param) {
        // A list is handled element by element; elements that are not plugin nodes are skipped.
        if (param instanceof List) {
            for (Object p : (List) param) {
                executeInternal(p);
            }
            return null;
        }

        if (!(param instanceof PluginTreeNode)) {
            return null;
        }

        final PluginTreeNode pluginTreeNode = (PluginTreeNode) param;
        final PluginBean pluginBean = pluginTreeNode.getBean();

        final PluginWrapper pluginWrapper = pluginBean.getPluginWrapper();

        // Example: a binary modified at 200 with its source modified at 150 starts at once, while
        // a source modified at 250 leads to a compile. A binary with no source file also starts at
        // once.
        if (pluginWrapper.getBinaryFile() != null
                && (pluginWrapper.getSourceFile() == null || pluginWrapper.getSourceFile().lastModified() <= pluginWrapper.getBinaryFile().lastModified())) {
            startPlugin(pluginBean, pluginTreeNode);
        } else {
            // Handed to the compile action as its follow-up event; its doAction starts the plugin.
            AppActionEvent afterAction = new AppActionEvent(this, false, true) {
                @Override
                public void doAction() {
                    RunPluginTaskAction.this.startPlugin(pluginBean, pluginTreeNode);
                }
            };

            CompilePluginAction compileAction = new CompilePluginAction(this, pluginBean, afterAction, false);

            // If an editor is open for the plugin, it is saved first and the compile is published
            // only when the save succeeds. With no editor, the compile is published at once.
            EditorWidget editorWidget = chartTabsAndFramesController.getEditorPanelByPanelId(pluginBean.getId());

            if (editorWidget != null) {
                if (editorWidget.save()) {
                    GreedContext.publishEvent(compileAction);
                }
            } else {
                GreedContext.publishEvent(compileAction);
            }
        }

        return null;
    }

    private void startPlugin(PluginBean pluginBean, PluginTreeNode pluginTreeNode) {
        PluginRunnable pluginRunnable = new PluginRunnable(pluginBean, pluginTreeNode);
        DisclaimerDialogProvider.instance().getPluginDisclaimerDialog().showDialog(pluginRunnable);
    }


    /**
     * Holds the bean and the node for the later start, so the listener can update the bean and
     * redraw the node.
     */
    private class PluginRunnable implements IPluginRunnable {

        private final PluginBean pluginBean;
        private final PluginTreeNode pluginTreeNode;

        public PluginRunnable(PluginBean pluginBean, PluginTreeNode pluginTreeNode) {
            this.pluginBean = pluginBean;
            this.pluginTreeNode = pluginTreeNode;
        }

        @Override
        public void startPlugin() {
            MessagePanelManager messagePanelManager = MessagePanelManager.getInstance();
            String key = pluginBean.getId().toString();
            // The panel keyed by the bean id is created again only if it was disposed.
            if (messagePanelManager.isPanelDisposed(key)) {
                messagePanelManager.getPanel(key, pluginBean.getName(), true);
            }

            JFRunnables.get().startPlugin(pluginBean, showParamDialog, new StrategyListener() {
                @Override
                public void strategyStartingFailed() {
                }

                @Override
                public void strategyStarted(long processId) {
                    // Start and stop both set the bean status and tell the tree model the node
                    // changed, so it is redrawn. A failed start changes nothing.
                    pluginBean.setRunningProcessId(processId);
                    pluginBean.setStatus(JFRunnableStatus.RUNNING);
                    workspaceJTree.getModel().nodeChanged(pluginTreeNode);
                }

                @Override
                public void strategyStopped(long processId) {
                    pluginBean.setStatus(JFRunnableStatus.STOPPED);
                    workspaceJTree.getModel().nodeChanged(pluginTreeNode);
                }
            });

            // The bean is saved once, after the start call returns. Status changes the listener
            // makes later are not saved here.
            clientSettingsStorage.savePluginBean(pluginBean);
        }

    }

}
