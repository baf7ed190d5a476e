package com.dalralix.dds2.greed.gui.component;

import com.dalralix.docking.framework.component.AbstractSplitPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane the docking framework places between the panes of a docking area: a thin, flat
 * divider in the panel background of the current theme.
 */
public class DockingSplitPane extends AbstractSplitPane {

    private static final long serialVersionUID = 1L;

    private static final int DIVIDER_SIZE = 4;

    public DockingSplitPane() {
        setBorder(BorderFactory.createEmptyBorder());
        setContinuousLayout(true);
    }

    /**
     * True while the first component has the whole pane: the second one is absent, hidden or
     * pushed to no size by the divider.
     */
    public boolean isMaximized() {
        Component second = getRightComponent();
        if (second == null || !second.isVisible()) {
            return true;
        }
        if (!isShowing()) {
            return false;
        }
        return (getOrientation() == VERTICAL_SPLIT ? second.getHeight() : second.getWidth()) <= 0;
    }

    @Override
    public void updateUI() {
        setUI(new BasicSplitPaneUI() {
            @Override
            public BasicSplitPaneDivider createDefaultDivider() {
                return new BasicSplitPaneDivider(this) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void paint(Graphics g) {
                        Color background = UIManager.getColor("CommonPanel.background");
                        g.setColor(background != null ? background : getBackground());
                        g.fillRect(0, 0, getWidth(), getHeight());
                    }
                };
            }
        });
        setDividerSize(DIVIDER_SIZE);
        setBorder(BorderFactory.createEmptyBorder());
        revalidate();
    }
}
