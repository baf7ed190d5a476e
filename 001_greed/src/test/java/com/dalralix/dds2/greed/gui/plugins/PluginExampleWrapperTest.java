/*
 * Builds a workspace tree and checks its plugin examples node. The node must hold five built-in
 * plugins, and the second one must be an OrderGridPlugin bean marked as an example. The plugins
 * node must resolve that bean by id to the same object.
 */
package com.dalralix.dds2.greed.gui.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginsNode;
import com.dalralix.dds2.greed.gui.plugins.ordergrid.OrderGridPlugin;

import java.util.List;

import org.junit.Test;

public class PluginExampleWrapperTest {

    @Test
    public void builtInPluginsAreExamplesOfTheTreeWithTheirPresets() throws Exception {
        PluginsNode plugins = new WorkspaceJTree().getWorkspaceRoot().getPluginsNode();
        List<PluginTreeNode> examples = plugins.getPluginExamplesNode().getPluginTreeNodes();
        assertEquals(5, examples.size());
        PluginBean grid = examples.get(1).getBean();
        assertTrue(grid.isPluginExample());
        assertEquals("OrderGridPlugin", grid.getName());
        assertSame(grid, plugins.getPluginBeanById(grid.getId()));
        // the default preset holds the configurable fields of the plugin the bean runs
        assertTrue(grid.getActivePreset().getUserParams().size() > 5);
        assertTrue(grid.getJFRunnable() instanceof OrderGridPlugin);
        // The bean and its plugin wrapper must hand out the same OrderGridPlugin instance, not two
        // copies.
        assertSame(grid.getJFRunnable(), grid.getPluginWrapper().getJFRunnable());
    }
}
