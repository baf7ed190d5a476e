/*
 * Checks how the workspace tree handles own strategies and custom indicators. The first test adds
 * two strategy nodes, finds them by the bean id used as panel id, filters them by text and removes
 * one. The second saves a custom indicator in a settings storage before building the tree, then
 * expects it enabled for the charts and absent from a tree built after its removal. Tree work runs
 * on the event thread through invokeAndWait.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustomIndicatorsNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustomStrategiesNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceRootNode;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WorkspaceJTreeTest {

    /**
     * Builds a strategy node from a wrapper that holds only the source file path and a bean that
     * holds only the id.
     */
    private static StrategyTreeNode strategy(WorkspaceNodeFactory factory, int id, String file) {
        StrategyWrapper wrapper = new StrategyWrapper();
        wrapper.setSourceFile(new File(file));
        StrategyNewBean bean = new StrategyNewBean();
        bean.setId(id);
        return factory.createStrategyTreeNodeFrom(wrapper, bean);
    }

    @Test
    public void ownStrategiesAreListedFoundByPanelIdFilteredAndRemoved() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            WorkspaceJTree tree = new WorkspaceJTree();
            WorkspaceRootNode root = tree.getWorkspaceRoot();
            WorkspaceNodeFactory factory = new WorkspaceNodeFactory(root);
            StrategyTreeNode cross = strategy(factory, 41, "/tmp/MaCross.java");
            StrategyTreeNode grid = strategy(factory, 42, "/tmp/Grid.java");
            tree.addStrategyTreeNode(cross);
            tree.addStrategyTreeNode(grid);
            CustomStrategiesNode own = root.getStrategiesNode().getCustomStrategiesNode();

            // The strategies folder is expected as the root's first child, with 41 and 42 as the
            // panel ids of the two nodes.
            assertEquals(root.getStrategiesNode(), root.getChildAt(0));
            assertEquals(2, own.getChildCount());
            assertEquals(grid, root.getServiceByPanelId(42));
            assertTrue(tree.isVisible(tree.getPath(cross)));

            // The lower-case text is expected to keep MaCross despite its capital C and to drop
            // Grid; an empty text brings both back.
            tree.filter("cross");
            assertEquals(1, own.getChildCount());
            assertEquals(cross, own.getChildAt(0));
            tree.filter("");
            assertEquals(2, own.getChildCount());

            tree.removeStrategyTreeNode(cross);
            assertEquals(1, own.getChildCount());
            // Removing the node also drops it from the panel-id lookup.
            assertEquals(null, root.getServiceByPanelId(41));
        });
    }

    @Test
    public void aCustomIndicatorCompiledInAnEarlierRunIsEnabledForTheChartsAgain() throws Exception {
        ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();
        File binary = new File("/tmp/Ema.jfx");
        storage.save(new CustomIndicatorBean(7, new File("/tmp/Ema.java"), binary));
        // Put in the context before the tree is built, since the tree is expected to find the
        // saved indicator while it is constructed.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        try {
            WorkspaceJTree[] tree = new WorkspaceJTree[1];
            SwingUtilities.invokeAndWait(() -> tree[0] = new WorkspaceJTree());
            assertTrue(IndicatorsProvider.getInstance().isCustomIndicatorEnabled(binary));
            // once deleted (taken off the charts and the tree), it is not in the tree of the next start
            CustomIndicatorsNode own = tree[0].getWorkspaceRoot().getIndicatorsNode().getCustomNode();
            IndicatorsProvider.getInstance().disableIndicator(binary);
            SwingUtilities.invokeAndWait(() -> tree[0].removeCustIndTreeNode((CustIndTreeNode) own.getChildAt(0)));
            // A tree built after the removal reads the same storage and is expected to show no
            // custom indicator.
            SwingUtilities.invokeAndWait(() -> tree[0] = new WorkspaceJTree());
            assertEquals(0, tree[0].getWorkspaceRoot().getIndicatorsNode().getCustomNode().getChildCount());
        } finally {
            // Cleared in finally so that later tests do not see this storage.
            GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
        }
    }
}
