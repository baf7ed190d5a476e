// Stand-in for the docking library's dockable header: a panel with the title label.
package com.dalralix.docking.framework.header;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DefaultDockableHeader extends JPanel implements IDockableHeader {

    private static final long serialVersionUID = 1L;

    protected JLabel titleLabel = new JLabel();
    private IDockable dockable;
    private JPopupMenu tabbedPopupMenu;
    private boolean selected;

    public DefaultDockableHeader() {
        setOpaque(false);
        // A header with mouse listeners of its own (a tooltip is one) would keep the clicks from
        // its tab, so they are handed on to the tabbed pane that shows it.
        MouseAdapter toTab = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                forward(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                forward(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                forward(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                forward(e);
            }
        };
        addMouseListener(toTab);
        addMouseMotionListener(toTab);
    }

    private void forward(MouseEvent e) {
        for (Container c = getParent(); c != null && !(c instanceof IDockable); c = c.getParent()) {
            if (c instanceof JTabbedPane) {
                c.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, c));
                return;
            }
        }
        // a dockable shown alone has no tab: its header shows the menu itself
        if (e.isPopupTrigger() && tabbedPopupMenu != null) {
            tabbedPopupMenu.show(this, e.getX(), e.getY());
        }
    }

    public Component getComponent() {
        return this;
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void render() {
        removeAll();
        setLayout(new BorderLayout());
        add(titleLabel, BorderLayout.CENTER);
        revalidate();
    }

    public IDockable getDockable() {
        return dockable;
    }

    public void setDockable(IDockable dockable) {
        this.dockable = dockable;
    }

    public JPopupMenu getTabbedPopupMenu() {
        return tabbedPopupMenu;
    }

    public void setTabbedPopupMenu(JPopupMenu popupMenu) {
        this.tabbedPopupMenu = popupMenu;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void doCloseAction() {
        DockingFramework.getInstance().getFrameworkFacade().removeDockable(dockable);
    }
}
