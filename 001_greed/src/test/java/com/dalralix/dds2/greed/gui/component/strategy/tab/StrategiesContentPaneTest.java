/*
 * Exercises the strategies panel together with the navigator tree and the runnables registry
 * inside a running main window. A plugin is started once per class through the plugin host and
 * awaited, so a later test can check that it survives a stop-all. Each test writes an empty
 * strategy class into a temporary folder. It then starts, opens or stops that strategy through the
 * panel, the tree actions or JFRunnables, and reads the resulting state back from tree nodes or
 * beans on the event thread. The tests share the workspace tree and registry from GreedContext,
 * and each strategy a test starts is stopped before the test returns.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.CompileAndRunAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.console.PlatformConsoleImpl;
import com.dalralix.dds2.greed.file.FileHolder;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.actions.OpenStrategyAction;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;
import com.dalralix.dds2.greed.gui.plugins.instant.InstantOrderPlugin;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrategiesContentPaneTest {

    /**
     * Kept for the whole class so the stop-all test can check that the plugin is still RUNNING
     * afterwards.
     */
    private static PluginBean plugin;

    /** The main window, with a plugin running. */
    @BeforeClass
    public static void openWindow() throws Exception {
        plugin = PluginTestHost.run(InstantOrderPlugin.class);
        PluginTestHost.waitFor(() -> plugin.getStatus() == JFRunnableStatus.RUNNING);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a new platform console on each call, then writes a class named after the file
     * whose callbacks are all empty, so it compiles and runs without doing anything.
     */
    private File source(String name) throws Exception {
        GreedContext.put(GreedContext.PLATFORM_CONSOLE, new PlatformConsoleImpl());
        File file = folder.newFile(name + ".java");
        Files.write(file.toPath(), ("import com.dalralix.api.*;\n"
                + "public class " + name + " implements IStrategy {\n"
                + "  public void onStart(IContext c) {}\n"
                + "  public void onTick(Instrument i, ITick t) {}\n"
                + "  public void onBar(Instrument i, Period p, IBar a, IBar b) {}\n"
                + "  public void onMessage(IMessage m) {}\n"
                + "  public void onAccount(IAccount a) {}\n"
                + "  public void onStop() {}\n"
                + "}\n").getBytes("UTF-8"));
        return file;
    }

    @Test
    public void aStrategyStartedFromThePanelShowsRunningOnItsNavigatorNode() throws Exception {
        File source = source("Crossing");
        StrategiesContentPane[] panel = new StrategiesContentPane[1];
        StrategyTreeNode[] node = new StrategyTreeNode[1];
        StrategyNewBean[] listed = new StrategyNewBean[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new StrategiesContentPane();
            StrategyWrapper wrapper = new StrategyWrapper();
            wrapper.setSourceFile(source);
            StrategyNewBean bean = new StrategyNewBean();
            bean.setId(901);
            bean.setStatus(JFRunnableStatus.STOPPED);
            bean.setSourceFile(source);
            WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
            // The node is built from both the wrapper and a STOPPED bean with id 901. It is added
            // to the tree before Run so that the action has a node to update.
            node[0] = new WorkspaceNodeFactory(tree.getWorkspaceRoot()).createStrategyTreeNodeFrom(wrapper, bean);
            tree.addStrategyTreeNode(node[0]);
            // the navigator's Run compiles and starts a bean of its own, which the panel lists; then it stops
            CompileAndRunAction run = new CompileAndRunAction(tree, wrapper, node[0], true, null, null);
            run.doAction();
            run.updateGuiAfter();
            // The first entry among the started strategies is taken as the run just made. Its key
            // is the process id used to stop it, and its value is the bean the panel lists.
            Map.Entry<Long, StrategyNewBean> started = JFRunnables.get().getStartedStrategies().entrySet().iterator().next();
            listed[0] = started.getValue();
            JFRunnables.get().stopStrategy(started.getKey());
        });
        // Starting from the panel by the listed bean's id must mark the navigator node as running,
        // even though the node was built from a different bean.
        SwingUtilities.invokeAndWait(() -> panel[0].startStrategy(listed[0].getId(), StrategyType.LOCAL));
        boolean[] running = new boolean[1];
        // isRunning is read on the event thread, after the start has been handled there.
        SwingUtilities.invokeAndWait(() -> running[0] = node[0].isRunning());
        assertTrue(running[0]);
        // The process id is taken from the node, which stops the run started from the panel.
        JFRunnables.get().stopStrategy(node[0].getRunningStrategyId());
    }

    @Test
    public void aStrategyOpenedFromAFileIsListedInTheNavigator() throws Exception {
        File source = source("Opened");
        SwingUtilities.invokeAndWait(() -> new StrategiesContentPane().openStrategiesSelection(null,
                Collections.singletonList(new FileHolder(source)), true, false));
        assertTrue(listed(source));
    }

    /**
     * True when any strategy node under the workspace root has a bean whose source file equals the
     * given file; all nodes are scanned, without stopping at the first match.
     */
    private static boolean listed(File source) {
        boolean listed = false;
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            listed |= source.equals(node.getBean().getSourceFile());
        }
        return listed;
    }

    @Test
    public void theNavigatorOpensAStrategyWhileTheStrategiesPanelIsClosed() throws Exception {
        File source = source("Closed");
        JForexClientFormLayoutManager layout = (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        SwingUtilities.invokeAndWait(() -> {
            // The strategies panel is closed first, so the assertion shows that the open action
            // lists the file even without that panel present.
            layout.closeStrategiesPanel();
            new OpenStrategyAction(new FileHolder(source)).execute(null);
        });
        assertTrue(listed(source));
    }

    @Test
    public void thePanelsStopAllStopsItsStrategiesAndLeavesThePluginsRunning() throws Exception {
        // createRunnableBean gives a bean for the file that JFRunnables starts directly, bypassing
        // the panel.
        StrategyNewBean strategy = StrategyNewBean.createRunnableBean(source("Stopped"));
        JFRunnables.get().startStrategy(strategy, null);
        SwingUtilities.invokeAndWait(() -> {
            // Every component in the panel's second child is treated as a JButton, and the one
            // whose text is the localized stop-all label is clicked.
            for (Component button : ((Container) new StrategiesContentPane().getComponent(1)).getComponents()) {
                if (LocalizationManager.getText("button.stop.all").equals(((JButton) button).getText())) {
                    ((JButton) button).doClick();
                }
            }
        });
        // Stop-all ends the strategy's run but leaves the plugin started in openWindow running.
        assertEquals(JFRunnableStatus.STOPPED, strategy.getStatus());
        assertEquals(JFRunnableStatus.RUNNING, plugin.getStatus());
    }

    @Test
    public void aNodeStaysRunningWhileARunOfItsStrategyGoesOn() throws Exception {
        File source = source("Twice");
        // Two beans share one source; the node is built from the first, and the panel also lists
        // the second.
        StrategyNewBean first = StrategyNewBean.createRunnableBean(source);
        StrategyNewBean second = StrategyNewBean.createRunnableBean(source);
        StrategiesContentPane panel = new StrategiesContentPane();
        WorkspaceJTree tree = GreedContext.getWorkspaceJTree();
        StrategyTreeNode node = new WorkspaceNodeFactory(tree.getWorkspaceRoot()).createStrategyTreeNodeFrom(first);
        JForexClientFormLayoutManager layout = (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        SwingUtilities.invokeAndWait(() -> {
            tree.addStrategyTreeNode(node);
            panel.addRunningStrategy(second);
            // The tree's RUN_TASK action starts the node's own run, and its process id is read
            // from the node afterwards.
            layout.getTreeActionFactory().createAction(TreeActionType.RUN_TASK).execute(node);
        });
        // the node's Run and two runs of the same pack from the panel, the last of which the node shows
        long[] byNode = new long[1];
        SwingUtilities.invokeAndWait(() -> {
            byNode[0] = node.getRunningStrategyId();
            // Starting both beans from the panel adds two more runs of the same source, making
            // three in all.
            panel.startStrategies(Arrays.asList(first.getId(), second.getId()), StrategyType.LOCAL);
        });
        // the run that the node shows stops, then the node's own, while the panel's first goes on
        SwingUtilities.invokeAndWait(() -> panel.stopStrategy(second.getId()));
        SwingUtilities.invokeAndWait(() -> JFRunnables.get().stopStrategy(byNode[0]));
        boolean[] running = new boolean[1];
        SwingUtilities.invokeAndWait(() -> running[0] = node.isRunning());
        // The remaining run is stopped before the assertion, so it does not outlive the test even
        // if the assertion fails.
        JFRunnables.get().stopStrategy(first.getRunningProcessId());
        assertTrue(running[0]);
    }
}
