/*
 * Main menu for Mac OS X whose about, quit and preferences methods are invoked from the
 * application menu. about and preferences click existing menu items. quit asks the user to confirm
 * and, on yes, publishes an application close event.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.ApplicationCloseEvent;

import javax.swing.JMenu;

public class MainMenuOSX extends BaseMainMenu {
  
  private static final long serialVersionUID = -1539007371948002895L;
  
  @Override
  public JMenu addCustomMenu(JMenu menu) {
    // Custom menus are added directly to the bar and returned unchanged.
    this.add(menu);
    return menu;
  } 
  
  public void about() {
    helpAbout.doClick();
  }
  
  public boolean quit() {
    boolean exit = ApplicationCloseEvent.confirmExit();
    if (exit) {
      GreedContext.publishEvent(new ApplicationCloseEvent());
    }
    // The confirmation result is returned to the caller; the close event is published only when it
    // is true.
    return exit;
  }
  
  public void preferences() {
    generalPreferencesMenuItem.doClick();
  }
  
}
