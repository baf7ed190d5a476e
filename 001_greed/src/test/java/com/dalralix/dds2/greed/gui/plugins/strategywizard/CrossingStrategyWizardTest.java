/*
 * Runs the crossing-strategy wizard and waits for a strategy whose name starts with
 * CrossingStrategy to appear in the workspace tree. It compiles that strategy's source with the
 * platform console, then starts and stops the compiled package to show it runs.
 */
package com.dalralix.dds2.greed.gui.plugins.strategywizard;

import static org.junit.Assert.assertTrue;

import com.dalralix.api.IConsole;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.agent.compiler.JFXCompiler;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.plugins.PluginTestHost;

import java.io.File;

import org.junit.Test;

public class CrossingStrategyWizardTest {

    /**
     * Returns the first strategy node with that name prefix, or null while there is none; the wait
     * calls it again on each poll.
     */
    private static StrategyTreeNode generated() {
        for (StrategyTreeNode node : GreedContext.getWorkspaceJTree().getWorkspaceRoot().getStrategiesNode().getStrategyTreeNodes()) {
            if (node.getBean().getName().startsWith("CrossingStrategy")) {
                return node;
            }
        }
        return null;
    }

    @Test
    public void generatedStrategyIsAddedToTheTreeCompilesAndRuns() throws Exception {
        PluginTestHost.run(CrossingStrategyWizard.class);
        PluginTestHost.waitFor(() -> generated() != null);

        File source = generated().getBean().getSourceFile();
        assertTrue(JFXCompiler.getInstance().compile(source, ServiceSourceType.STRATEGY,
                (IConsole) GreedContext.get(GreedContext.PLATFORM_CONSOLE), false, null, false));
        // The compiled package is looked for beside the source under the same name with .jfx for
        // .java, e.g. S.java gives S.jfx.
        File pack = new File(source.getParentFile(), source.getName().replace(".java", ".jfx"));
        long processId = JFRunnables.get().startStrategy(null, pack, null, null);
        // A process id of 0 is taken as a failed start.
        assertTrue(processId != 0);
        JFRunnables.get().stopStrategy(processId);
    }
}
