/*
 * Menu bar shown at login with a single options menu that holds one about item.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class LoginMenu extends JMenuBar {

  public LoginMenu() {
    build();
  }

  // ========================================
  // Private methods
  // ========================================

  private void build() {
    
    JMenu options = new CommonMenu("item.login.options");
    
    JMenuItem helpAbout = new CommonMenuItem("item.login.about");
    // The action built with the same key replaces the properties the item was given by its
    // constructor.
    helpAbout.setAction(new AboutThisApplicationMenuAction("item.login.about"));
    options.add(helpAbout);
    add(options);

  }

}
