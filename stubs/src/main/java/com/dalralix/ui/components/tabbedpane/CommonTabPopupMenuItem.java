// Stand-in for the UI library's tab list menu item: a menu item that names a tab (its text shown as it is, with the widget's icon) and keeps the tab's header component.
package com.dalralix.ui.components.tabbedpane;

import com.dalralix.ui.components.popup.CommonMenuItem;

import java.awt.Component;

public class CommonTabPopupMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    private final Component linkedComponent;

    public CommonTabPopupMenuItem(Component linkedComponent, String title, String iconName) {
        super();
        this.linkedComponent = linkedComponent;
        setTranslatedText(title);
        if (iconName != null) {
            setResizableIcon(iconName, true);
        }
    }

    public Component getLinkedComponent() {
        return linkedComponent;
    }
}
