/*
 * Transparent panel with a horizontal BoxLayout that, once during construction, fills itself with
 * the status components TopStatusComponents builds for it.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.ui.components.panel.TransparentPanel;

import javax.swing.BoxLayout;

public class TopStatusOSXPanel extends TransparentPanel {
    private static final long serialVersionUID = 925204937090436155L;

    public TopStatusOSXPanel () {
        BoxLayout box = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(box);
        
        TopStatusComponents topStatusComponents = new TopStatusComponents(this);
        topStatusComponents.addComponents();
    }
    
}
