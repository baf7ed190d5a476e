// Stand-in for the UI library's breadcrumb bar: one button per item of the model's path; a click chooses that item.
package com.dalralix.ui.components.breadscrumb;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BreadcrumbBar<T> extends JPanel {
    private static final long serialVersionUID = 1L;

    private final BreadcrumbBarModel<T> model;
    private boolean showIconPanel = true;
    private boolean showRootButton = true;

    public BreadcrumbBar(BreadcrumbBarModel<T> model) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        this.model = model;
        model.addChangeListener(e -> rebuild());
        rebuild();
    }

    public void setShowIconPanel(boolean showIconPanel) {
        this.showIconPanel = showIconPanel;
    }

    public void setShowRootButton(boolean showRootButton) {
        this.showRootButton = showRootButton;
        rebuild();
    }

    private void rebuild() {
        removeAll();
        List<T> path = model.getPath();
        for (int i = showRootButton ? 0 : Math.min(1, path.size()); i < path.size(); i++) {
            if (getComponentCount() > 0) {
                add(new JLabel(">"));
            }
            final int index = i;
            JButton button = new JButton(String.valueOf(path.get(i)));
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.addActionListener(e -> model.itemSelected(index));
            add(button);
        }
        revalidate();
        repaint();
    }
}
