/*
 * A borderless, transparent Swing button for tab scrolling. The id passed to the constructor picks
 * one of five fixed icon pairs: a normal icon and one shown while the mouse hovers over it.
 * Callers read the id back through getId to tell which scroll action was pressed.
 */
package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import com.dalralix.util.ImageFactory;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class CommonTabScrollButton extends JButton {

  /**
   * Icons are loaded once when the class is first used and shared by every button instance.
   */
  private static final Icon FIRST = ImageFactory.getIcon("first.png");
  private static final Icon FIRST_HOVER = ImageFactory.getIcon("first_hover.png");

  private static final Icon PREVIOUS = ImageFactory.getIcon("previous.png");
  private static final Icon PREVIOUS_HOVER = ImageFactory.getIcon("previous_hover.png");

  private static final Icon PROPERTIES = ImageFactory.getIcon("properties.png");
  private static final Icon PROPERTIES_HOVER = ImageFactory.getIcon("properties_hover.png");

  private static final Icon NEXT_I = ImageFactory.getIcon("next.png");
  private static final Icon NEXT_HOVER = ImageFactory.getIcon("next_hover.png");

  private static final Icon LAST = ImageFactory.getIcon("last.png");
  private static final Icon LAST_HOVER = ImageFactory.getIcon("last_hover.png");

  /**
   * Valid ids run from 0 to 4, and each one maps to exactly one icon pair in the constructor's
   * switch.
   */
  public final static int TO_FIRST = 0;
  public final static int PREV = 1;
  public final static int POPUP = 2;
  public final static int NEXT = 3;
  public final static int TO_LAST = 4;

  private final int id;

  public CommonTabScrollButton(int id) {
    super();
    this.id = id;

    final Icon icon, rolloverIcon;
    // Any id outside 0 to 4 fails here, so a button never exists without an icon.
    switch (id) {
      case TO_FIRST:
        icon = FIRST;
        rolloverIcon = FIRST_HOVER;
        break;
      case PREV:
        icon = PREVIOUS;
        rolloverIcon = PREVIOUS_HOVER;
        break;
      case POPUP:
        icon = PROPERTIES;
        rolloverIcon = PROPERTIES_HOVER;
        break;
      case NEXT:
        icon = NEXT_I;
        rolloverIcon = NEXT_HOVER;
        break;
      case TO_LAST:
        icon = LAST;
        rolloverIcon = LAST_HOVER;
        break;
      default:
        throw new IllegalArgumentException("Unknown ID: " + id);
    }
    setIcon(icon);
    setRolloverIcon(rolloverIcon);

    // With no opacity, border or content fill, only the icon is drawn, so the button blends into
    // the tab strip.
    setOpaque(false);
    setBorderPainted(false);
    setContentAreaFilled(false);
    // This must call super directly, because the overridden setBorder below ignores every call.
    super.setBorder(null);
  }

  public int getId() {
    return id;
  }

  /*WARNING: setBorder() is a NOP method; the constructor calls super.setBorder(null) directly.*/
  @Override
  public void setBorder(Border border) {
  }
}
