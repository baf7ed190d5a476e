package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Tabbed pane of the docking areas. Its UI is always a CustomTabbedPaneUI, which draws the pane
 * border in the colour that marks the pane of the active widget.
 */
public class CustomTabbedPane extends CommonTabbedPane {

    private static final long serialVersionUID = 1L;

    public CustomTabbedPane() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                getUI().scrollToSelectedTab();
            }
        });
    }

    @Override
    public void updateUI() {
        setUI(new CustomTabbedPaneUI());
    }

    @Override
    public CustomTabbedPaneUI getUI() {
        return (CustomTabbedPaneUI) super.getUI();
    }

    @Override
    public void setPaneBorderColor(Color paneBorderColor) {
        super.setPaneBorderColor(paneBorderColor);
        repaint();
    }
}
