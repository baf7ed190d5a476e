/*
 * Builds a left-aligned row of two buttons for one strategy bean. A click looks up the layout
 * manager in GreedContext and runs tree actions from its action factory on that bean. Run executes
 * two actions in turn, first opening the strategies panel and then starting the strategies. Test
 * runs the test-task action alone.
 */
package com.dalralix.dds2.greed.gui.component.chart.toolbar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.actions.TreeActionType;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FlowLayout;

import javax.swing.JButton;

/**
 * The buttons above a viewed strategy: run it from the strategies panel, or test it.
 */
public class ServiceSourceViewerToolbar extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    public ServiceSourceViewerToolbar(StrategyNewBean strategyBean) {
        super(new FlowLayout(FlowLayout.LEFT));
        JButton run = new JButton(LocalizationManager.getText("button.run"));
        run.addActionListener(e -> {
            layoutManager().getTreeActionFactory().createAction(TreeActionType.OPEN_STRATEGIES_PANEL).execute(strategyBean);
            // Both actions get the same bean, one after the other, within a single click.
            layoutManager().getTreeActionFactory().createAction(TreeActionType.START_STRATEGIES).execute(strategyBean);
        });
        JButton test = new JButton(LocalizationManager.getText("tree.menu.test"));
        test.addActionListener(e -> layoutManager().getTreeActionFactory().createAction(TreeActionType.TEST_TASK).execute(strategyBean));
        add(run);
        add(test);
    }

    /**
     * The lookup happens on each click, not at construction, so GreedContext only has to hold the
     * layout manager by the time a button is pressed.
     */
    private static JForexClientFormLayoutManager layoutManager() {
        return (JForexClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
    }
}
