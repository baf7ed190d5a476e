// Stand-in for the UI library's widget toolbar: shows its items left to right as far as they fit; the rest go into a menu behind a "»" button.
package com.dalralix.ui.components.toolbar;

import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.components.popup.CommonPopup;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WidgetResizableToolbar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JButton moreButton = new JButton("\u00bb");
    private final List<IWidgetToolbarComponent> overflow = new ArrayList<>();

    public WidgetResizableToolbar() {
        super(new FlowLayout(FlowLayout.LEADING, 2, 0));
        setOpaque(false);
        moreButton.setFocusable(false);
        moreButton.setVisible(false);
        moreButton.addActionListener(e -> showOverflowMenu());
        super.addImpl(moreButton, null, -1);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                render();
            }
        });
    }

    /** Items are kept before the "»" button. */
    @Override
    protected void addImpl(Component component, Object constraints, int index) {
        int last = getComponentCount() - 1;
        super.addImpl(component, constraints, index < 0 || index > last ? last : index);
    }

    /** Removes the items; the "»" button stays. */
    @Override
    public void removeAll() {
        super.removeAll();
        super.addImpl(moreButton, null, -1);
    }

    /** Shows the applicable items that fit and moves the others to the overflow menu. */
    public void render() {
        overflow.clear();
        int width = getWidth();
        int used = moreButton.getPreferredSize().width + 4;
        for (Component component : getComponents()) {
            if (component == moreButton || !(component instanceof IWidgetToolbarComponent)) {
                continue;
            }
            IWidgetToolbarComponent item = (IWidgetToolbarComponent) component;
            if (!item.isApplicable()) {
                item.hideComponent();
                continue;
            }
            int itemWidth = component.getPreferredSize().width + 2 + item.getRightOffset();
            if (width > 0 && used + itemWidth > width && item.canConvertToPopup()) {
                item.hideComponent();
                overflow.add(item);
            } else {
                item.showComponent();
                used += itemWidth;
            }
        }
        moreButton.setVisible(!overflow.isEmpty());
        revalidate();
        repaint();
    }

    private void showOverflowMenu() {
        JPopupMenu menu = new CommonPopup();
        for (IWidgetToolbarComponent item : overflow) {
            if (item.shouldAddSeparator() && menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            menu.add(createMenuItem(item));
        }
        menu.show(moreButton, 0, moreButton.getHeight());
    }

    private JMenuItem createMenuItem(final IWidgetToolbarComponent item) {
        final JMenuItem menuItem;
        if (item.isDynamicSubMenu() || item.getSubMenuItems() != null) {
            final CommonMenu subMenu = new CommonMenu(item.getTextKey());
            if (item.isDynamicSubMenu()) {
                subMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        subMenu.removeAll();
                        item.generateSubMenu(subMenu.getPopupMenu());
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    }

                    @Override
                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }
                });
            } else {
                for (JMenuItem child : item.getSubMenuItems()) {
                    subMenu.add(child);
                }
            }
            menuItem = subMenu;
        } else {
            menuItem = item.isToggle() ? new CommonCheckBoxMenuItem(item.getTextKey(), item.getToggleState()) : new CommonMenuItem(item.getTextKey());
            menuItem.addActionListener(e -> item.action());
        }
        menuItem.setIcon(item.getIcon());
        menuItem.setEnabled(item.isComponentEnabled());
        return menuItem;
    }
}
