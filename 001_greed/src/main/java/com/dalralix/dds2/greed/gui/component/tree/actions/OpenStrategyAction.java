/*
 * Opens the strategies selection dialog from the strategies panel, either for one given strategy
 * file or with no file preselected.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.file.FileHolder;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;

import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class OpenStrategyAction extends StrategyAction {
    /**
     * Looked up from the shared context under the "layoutManager" key when the action is built.
     */
    private final JForexClientFormLayoutManager clientFormLayoutManager;

    private final FileHolder                    strategyToOpen;

    public OpenStrategyAction() {
        this(null);
    }

    public OpenStrategyAction(final FileHolder strategyToOpen) {
        clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
        this.strategyToOpen = strategyToOpen;
    }

    @Override
    protected Object executeInternal(final Object param) {
        StrategiesContentPane strategiesContentPane = getStrategiesPanel();
        // The dialog parent is the frame that holds the strategies panel. If the panel is not
        // inside a frame, the client frame from the shared context is used instead.
        JFrame parent = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, strategiesContentPane);
        if (parent == null) {
            parent = (JFrame) GreedContext.get("clientGui");
        }

        // Both branches pass the same two flags; only the file list differs.
        if (strategyToOpen != null) {
            strategiesContentPane.openStrategiesSelection(parent, Collections.singletonList(strategyToOpen), true, false);
        } else {
            strategiesContentPane.openStrategiesSelection(parent, true, false);
        }

        return null;
    }

}
