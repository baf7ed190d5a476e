// Stand-in for the UI library's panel that holds menu items inside a popup: a themed panel that joins the popup's menu path.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class JPopupPanelAdapter extends CommonPanel implements MenuElement {

    private static final long serialVersionUID = 1L;

    /**
     * Before an item's own handler takes the pointer, this panel is put into the menu path after
     * its popup: an item's path is built from its parent, and a path without the popup hides it.
     */
    private final MouseListener pathKeeper = new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            List<MenuElement> path = new ArrayList<MenuElement>(Arrays.asList(manager.getSelectedPath()));
            if (path.contains(JPopupPanelAdapter.this)) {
                return;
            }
            JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, JPopupPanelAdapter.this);
            int popupIndex = path.indexOf(popup);
            if (popupIndex >= 0) {
                List<MenuElement> newPath = new ArrayList<MenuElement>(path.subList(0, popupIndex + 1));
                newPath.add(JPopupPanelAdapter.this);
                manager.setSelectedPath(newPath.toArray(new MenuElement[0]));
            }
        }
    };

    public JPopupPanelAdapter() {
        super();
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp instanceof JMenuItem) {
            MouseListener[] listeners = comp.getMouseListeners();
            for (MouseListener listener : listeners) {
                comp.removeMouseListener(listener);
            }
            comp.addMouseListener(pathKeeper);
            for (MouseListener listener : listeners) {
                comp.addMouseListener(listener);
            }
        }
    }

    @Override
    public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
    }

    @Override
    public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
    }

    @Override
    public void menuSelectionChanged(boolean isIncluded) {
    }

    @Override
    public MenuElement[] getSubElements() {
        List<MenuElement> elements = new ArrayList<MenuElement>();
        for (Component component : getComponents()) {
            if (component instanceof MenuElement) {
                elements.add((MenuElement) component);
            }
        }
        return elements.toArray(new MenuElement[0]);
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
