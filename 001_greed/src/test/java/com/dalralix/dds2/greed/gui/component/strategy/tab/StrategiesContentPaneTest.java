package com.dalralix.dds2.greed.gui.component.strategy.tab;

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
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrategiesContentPaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
            node[0] = new WorkspaceNodeFactory(tree.getWorkspaceRoot()).createStrategyTreeNodeFrom(wrapper, bean);
            tree.addStrategyTreeNode(node[0]);
            // the navigator's Run compiles and starts a bean of its own, which the panel lists; then it stops
            CompileAndRunAction run = new CompileAndRunAction(tree, wrapper, node[0], true, null, null);
            run.doAction();
            run.updateGuiAfter();
            Map.Entry<Long, StrategyNewBean> started = JFRunnables.get().getStartedStrategies().entrySet().iterator().next();
            listed[0] = started.getValue();
            JFRunnables.get().stopStrategy(started.getKey());
        });
        SwingUtilities.invokeAndWait(() -> panel[0].startStrategy(listed[0].getId(), StrategyType.LOCAL));
        boolean[] running = new boolean[1];
        SwingUtilities.invokeAndWait(() -> running[0] = node[0].isRunning());
        assertTrue(running[0]);
        JFRunnables.get().stopStrategy(node[0].getRunningStrategyId());
    }

    @Test
    public void aStrategyOpenedFromAFileIsListedInTheNavigator() throws Exception {
        File source = source("Opened");
        SwingUtilities.invokeAndWait(() -> new StrategiesContentPane().openStrategiesSelection(null,
                Collections.singletonList(new FileHolder(source)), true, false));
        boolean listed = false;
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            listed |= source.equals(node.getBean().getSourceFile());
        }
        assertTrue(listed);
    }
}
