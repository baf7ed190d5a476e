// Stand-in for the UI library's border factory of themed components.
package com.dalralix.ui.components;

import javax.swing.border.Border;

public interface IBorderCreator {

    Border createBorder();
}
