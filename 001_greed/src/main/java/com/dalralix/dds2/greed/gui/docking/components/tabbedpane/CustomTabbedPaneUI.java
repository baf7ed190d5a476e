package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * UI of CustomTabbedPane: tab cycling for Ctrl+(Shift+)Tab, the scroll buttons, and the content
 * border in the pane's border colour.
 */
public class CustomTabbedPaneUI extends BasicTabbedPaneUI {

    /** Id of the "open chart" button beside the tabs; the other ids are CommonTabScrollButton's. */
    public static final int OPEN_CHART = 5;

    /** Selects the tab after the selected one, the first after the last. */
    public void selectNextTab() {
        if (tabPane.getTabCount() > 0) {
            selectNextTab(tabPane.getSelectedIndex());
            activateSelectedWidget();
        }
    }

    /** Selects the tab before the selected one, the last before the first. */
    public void selectPreviousTab() {
        if (tabPane.getTabCount() > 0) {
            selectPreviousTab(tabPane.getSelectedIndex());
            activateSelectedWidget();
        }
    }

    /** The widget of the tab selected by cycling becomes the active one and the pane keeps the focus, so cycling goes on. */
    private void activateSelectedWidget() {
        Component selected = tabPane.getSelectedComponent();
        if (selected instanceof IWidget && GreedContext.getWidgetSelectionListener() != null) {
            GreedContext.getWidgetSelectionListener().updateActiveWidget((IWidget) selected);
            tabPane.requestFocusInWindow();
        }
    }

    /**
     * Ids 0 to 4 give the library's scroll buttons (first, previous, tab list, next, last), 5 the
     * "open chart" button. The basic scroll layout asks for EAST (3, next) and WEST, which gets
     * "previous". The buttons are UI resources, so the pane does not take them for tabs.
     */
    @Override
    public JButton createScrollButton(int id) {
        if (id == OPEN_CHART) {
            JButton button = new OpenChartButton();
            button.setOpaque(false);
            button.setContentAreaFilled(false);
            button.setBorderPainted(false);
            button.setFocusable(false);
            return button;
        }
        return new ScrollButton(id == WEST ? CommonTabScrollButton.PREV : id);
    }

    private static final class ScrollButton extends CommonTabScrollButton implements UIResource {
        private static final long serialVersionUID = 1L;
        /** The controls' icons are blank placeholders here: a glyph shows each one, as "+" does the open-chart button. */
        private static final String[] GLYPHS = {"|<", "<", "...", ">", ">|"};

        ScrollButton(int id) {
            super(id);
            setIcon(null);
            setRolloverIcon(null);
            setText(GLYPHS[id]);
            setPreferredSize(new Dimension(20, 20));
        }
    }

    /**
     * The basic UI scrolls the selected tab into view also while the pane has no size yet (a pane
     * the docking area has just built): that tab then stood alone at the strip's start. Once the pane
     * has its size, the strip scrolls from its start only as far as the selected tab needs.
     */
    void scrollToSelectedTab() {
        int selected = tabPane.getSelectedIndex();
        for (Component child : tabPane.getComponents()) {
            if (child instanceof JViewport && child instanceof UIResource && selected >= 0) {
                ((JViewport) child).setViewPosition(new Point());
                tabPane.doLayout();
                ((JViewport) child).scrollRectToVisible(new Rectangle(rects[selected]));
            }
        }
    }

    private static final class OpenChartButton extends JButton implements UIResource {
        private static final long serialVersionUID = 1L;

        OpenChartButton() {
            super("+");
        }
    }

    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        Color color = tabPane instanceof CustomTabbedPane ? ((CustomTabbedPane) tabPane).getPaneBorderColor() : null;
        if (color == null) {
            color = UIManager.getColor("CommonTabbedPane.tabOuterBorder2");
        }
        if (color == null) {
            super.paintContentBorder(g, tabPlacement, selectedIndex);
            return;
        }
        Insets insets = tabPane.getInsets();
        Rectangle area = new Rectangle(insets.left, insets.top, tabPane.getWidth() - insets.left - insets.right,
                tabPane.getHeight() - insets.top - insets.bottom);
        int tabAreaHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
        int tabAreaWidth = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
        switch (tabPlacement) {
            case LEFT:
                area.x += tabAreaWidth;
                area.width -= tabAreaWidth;
                break;
            case RIGHT:
                area.width -= tabAreaWidth;
                break;
            case BOTTOM:
                area.height -= tabAreaHeight;
                break;
            default:
                area.y += tabAreaHeight;
                area.height -= tabAreaHeight;
        }
        g.setColor(color);
        g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
    }
}
