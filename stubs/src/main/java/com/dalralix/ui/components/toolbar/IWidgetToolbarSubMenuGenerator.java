// Stand-in for the UI library's maker of a toolbar item's submenu, filled when the menu opens.
package com.dalralix.ui.components.toolbar;

import java.awt.Container;

public interface IWidgetToolbarSubMenuGenerator {

    void generateSubMenu(Container container);
}
