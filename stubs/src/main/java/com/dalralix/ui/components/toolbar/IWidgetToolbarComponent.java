// Stand-in for the UI library's interface of items of a widget toolbar: what the toolbar needs to show an item, hide it, or offer it in its overflow menu.
package com.dalralix.ui.components.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public interface IWidgetToolbarComponent {

    String getID();

    /** The text key of the item in the overflow menu. */
    String getTextKey();

    Icon getIcon();

    Icon getRolloverIcon();

    Icon getSelectedIcon();

    Icon getSelectedRolloverIcon();

    void showComponent();

    void hideComponent();

    /** What the overflow menu item does when chosen. */
    void action();

    Component getComponent();

    /** Fixed submenu items, or null. */
    List<JMenuItem> getSubMenuItems();

    boolean isDynamicSubMenu();

    /** Fills a submenu made when it opens. */
    void generateSubMenu(Container container);

    boolean isApplicable();

    void setApplicable(boolean applicable);

    boolean isToggle();

    boolean getToggleState();

    boolean isComponentEnabled();

    boolean shouldAddSeparator();

    boolean canConvertToPopup();

    void setRightOffset(int offset);

    int getRightOffset();
}
