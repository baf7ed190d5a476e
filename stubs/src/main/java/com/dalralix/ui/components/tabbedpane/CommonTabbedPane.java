// Stand-in for the UI library's themed tabbed pane: a JTabbedPane whose tab headers may be localised labels and may share the pane's width.
package com.dalralix.ui.components.tabbedpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class CommonTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    private boolean expandTabs;
    private Color paneBorderColor;

    public CommonTabbedPane() {
        super();
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                expandTabHeaders();
            }
        });
        addChangeListener(e -> SwingUtilities.invokeLater(() -> layOutChanged(getSelectedComponent())));
    }

    /** Parts of a tab that changed while it was hidden (a table that got rows) are laid out once it shows. */
    private static void layOutChanged(Component component) {
        if (component instanceof JComponent && !component.isValid()) {
            ((JComponent) component).revalidate();
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                layOutChanged(child);
            }
        }
    }

    /** Adds a tab whose header is a localised label of the title key. */
    public void addTabWithDefaultTabComponent(String titleKey, Component component) {
        addTab(titleKey, component);
        CommonTab tab = new CommonTab(titleKey);
        tab.render();
        setTabComponentAt(getTabCount() - 1, tab);
        expandTabHeaders();
    }

    /** With expanded tabs the headers share the pane's width. */
    public void setExpandTabs(boolean expandTabs) {
        this.expandTabs = expandTabs;
        expandTabHeaders();
    }

    public Color getPaneBorderColor() {
        return paneBorderColor;
    }

    public void setPaneBorderColor(Color paneBorderColor) {
        this.paneBorderColor = paneBorderColor;
    }

    @Override
    public void setTabComponentAt(int index, Component component) {
        super.setTabComponentAt(index, component);
        expandTabHeaders();
    }

    private void expandTabHeaders() {
        int count = getTabCount();
        if (!expandTabs || count == 0 || getWidth() == 0) {
            return;
        }
        // each header gets its share, less the room the look and feel keeps around a header
        int width = Math.max(0, getWidth() / count - 12);
        for (int i = 0; i < count; i++) {
            Component header = getTabComponentAt(i);
            if (header instanceof CommonTab) {
                ((CommonTab) header).setStrongPreferredSize(width);
            } else if (header != null) {
                header.setPreferredSize(new Dimension(width, header.getPreferredSize().height));
            }
        }
        revalidate();
    }
}
