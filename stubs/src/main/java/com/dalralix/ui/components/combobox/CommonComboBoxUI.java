// Stand-in for the UI library's combo box look: Swing's basic combo box look.
package com.dalralix.ui.components.combobox;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class CommonComboBoxUI extends BasicComboBoxUI {
}
