package com.dalralix.dds2.greed.gui.component.strategy.tab.properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Properties panel.
 */
public class StrategyPropertiesPanel extends JPanel {

    /**
     * Creates properties panel.
     */
    public StrategyPropertiesPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Starts hidden. Children are stacked top to bottom.
        setVisible(false);
    }
}
