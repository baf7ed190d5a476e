/*
 * Transparent panel that stacks its children as CardLayout cards; showComponent brings forward the
 * child added under the given constraint name.
 */
package com.dalralix.dds2.greed.gui.component.strategy;

import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.CardLayout;

public class CardLayoutPanel extends TransparentPanel {
    
    public CardLayoutPanel() {
        super(new CardLayout());
    }
    
    public void showComponent(String constraint) {
        CardLayout layout = (CardLayout) getLayout();
        layout.show(this, constraint);
    }
}
