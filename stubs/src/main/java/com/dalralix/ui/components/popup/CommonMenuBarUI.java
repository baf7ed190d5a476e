// Stand-in for the UI library's menu bar look: Swing's basic menu bar look.
package com.dalralix.ui.components.popup;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class CommonMenuBarUI extends BasicMenuBarUI {

    public static ComponentUI createUI(JComponent component) {
        return new CommonMenuBarUI();
    }
}
