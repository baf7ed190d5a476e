/*
 * A JTabbedPane locked to top placement with scrolling tabs, drawn by CommonTabbedPaneUI with
 * colors taken from ClientDockableHeader. An inner border draws a frame under the tab row and the
 * content, then paints over the frame's top edge beneath the selected tab so that tab merges with
 * the content. paintChildren paints this border again after the children, so it stays on top of
 * them. Selection also clamps the index, lays out the chosen tab's content and passes the index to
 * the UI as the leading tab.
 */
package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.border.AbstractBorder;

public class CommonTabbedPane extends JTabbedPane {

  /**
   * Background color of the tab based on its index and selection state.
   */
  private Color tabBackground;

  /**
   * Color for border of tabbed pane.
   */
  private Color paneBorderColor = ClientDockableHeader.TABBED_PANE_OUTER_BORDER2;

  /**
   * Animation enabled.
   */
  protected boolean isAnimated = true;

  public CommonTabbedPane() {
    super();
    setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
    setFocusable(false);
    init();
  }

  /**
   * Both arguments are ignored here, so every tab and state gets the single pane-wide color.
   */
  public Color getTabBackground(int tabIndex, boolean isSelected) {
    return tabBackground;
  }

  public Color getPaneBorderColor() {
    return paneBorderColor;
  }

  public void setPaneBorderColor(Color paneBorderColor) {
    this.paneBorderColor = paneBorderColor;
  }

  private void init() {
    setOpaque(false);
    decorateThemeSpecific();
  }

  private void decorateThemeSpecific() {
    // The custom UI is installed before the colors and border are set.
    setUI(new CommonTabbedPaneUI(this));

    paneBorderColor = ClientDockableHeader.TABBED_PANE_OUTER_BORDER2;
    tabBackground = ClientDockableHeader.BG;
    setOpaque(false);
    setForeground(ClientDockableHeader.FG2);

    setBorder(new CommonTabbedBorder());
  }

  @Override
  public void updateUI() {
      // The custom UI is installed again on every UI refresh, so a look-and-feel change does not
      // replace it with the default tab UI.
      setUI(new CommonTabbedPaneUI(this));
  }

  /**
   * Paints all child components, then the border on top of them.
   *
   * @param g the <code>Graphics</code> object
   * @see javax.swing.JComponent#paintComponent
   */
  @Override
  protected void paintChildren(Graphics g) {
    super.paintChildren(g);
    // Swing normally paints the border before the children. Painting it again afterwards keeps the
    // frame lines visible over child content.
    paintBorder(g);
  }

  class CommonTabbedBorder extends AbstractBorder {

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Graphics2D g2d = (Graphics2D) g.create();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

      int selectedIndex = getSelectedIndex();

      // With no tabs there is no selected tab to measure, so nothing is drawn.
      if (selectedIndex < 0) {
        g2d.dispose();
        return;
      }

      Component selectedTab = getTabComponentAt(selectedIndex);
      Rectangle selectedTabBounds = getUI().getTabBounds(CommonTabbedPane.this, getSelectedIndex());
      int tabHeight = selectedTab.getHeight();

      g2d.setColor(paneBorderColor);
      // These four lines are the frame: one under the tab row, the left side, the right side and
      // the bottom.
      g2d.drawLine(1, tabHeight - 1, c.getWidth(), tabHeight - 1);
      g2d.drawLine(0, tabHeight - 1, 0, c.getHeight());
      g2d.drawLine(c.getWidth() - 1, tabHeight - 1, c.getWidth() - 1, c.getHeight());
      g2d.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);

      // The gap is drawn only if the selected tab starts left of the scroll buttons. For example,
      // with a width of 400 and 60-pixel buttons the limit is 339, so a tab at x=350 gets no gap.
      if (selectedTabBounds.x <= c.getBounds().width - (getUI().isScrollButtonsPanelVisible() ? getUI().getScrollButtonsPanelSize().width : 0 ) - 1) {
        g2d.setColor(getTabBackground(getSelectedIndex(), true));
        // The border line is repainted in the tab color from x+1 to x+width-1. For a tab at x=100
        // with width 80 that is 101 to 179, and the end is clipped at the scroll-button limit.
        g2d.drawLine(Math.max(selectedTabBounds.x + 1, 1), tabHeight - 1, Math.min(selectedTabBounds.x + selectedTabBounds.width - 1, c.getBounds().width - (getUI().isScrollButtonsPanelVisible() ? getUI().getScrollButtonsPanelSize().width : 0 ) - 1), tabHeight - 1);
      }

      g2d.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
      // The border takes no space and only draws over the existing area.
      return new Insets(0, 0, 0, 0);
    }
  }

  
  @Override
  public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    // Two property names are renamed with an "Impl" suffix before they are fired. Listeners see
    // these events only under the renamed names.
    if ("indexForTabComponent".equals(propertyName)) {
      super.firePropertyChange("indexForTabComponentImpl", oldValue, newValue);
    } else if ("tabPlacement".equals(propertyName)) {
      super.firePropertyChange("tabPlacementImpl", oldValue, newValue);
    } else {
      super.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

  @Override
  public void setSelectedIndex(final int indexSel) {
    int index = indexSel;
    // Clamping and content layout happen only once the pane is in a window. For example, with 5
    // tabs an index of 7 becomes 4; -1 is passed on unchanged.
    if ((index > -1) && (getTopLevelAncestor() != null)) {
      index = Math.min(getTabCount() - 1, indexSel);
      ((CommonTabbedPaneUI.CommonTabbedPaneScrollLayout) getLayout()).layoutTabContent(getComponentAt(index));
    }

    super.setSelectedIndex(index);
    getUI().setLeadingTabIndex(index);
  }

  @Override
  public CommonTabbedPaneUI getUI() {
    return (CommonTabbedPaneUI)super.getUI();
  }

  /**
   * Tests whether animation of changes is enabled.
   *
   * @return <code>true</code> if animated transition of tabs is enabled, <code>false</code> otherwise
   */
  public boolean isAnimated() {
    return isAnimated;
  }

  /**
   * Enables smooth transitions of the changes.
   *
   * @param value <code>true</code> to enable animated transitions, <code>false</code> - otherwise
   */
  public void setAnimated(final boolean value) {
    // The pane revalidates only when the flag actually changes.
    if (value != isAnimated) {
      isAnimated = value;
      revalidate();
    }
  }

  /**
   * {@inheritDoc}
   * @throws IllegalArgumentException if tab placement is different from <code>TOP</code>
   */
  @Override
  public void setTabPlacement(final int tabPlacement) {
    if (TOP == tabPlacement) {
      super.setTabPlacement(tabPlacement);
    } else {
      throw new IllegalArgumentException("TOP placement is supported only!");
    }
  }

  @Override
  public void insertTab(String title, Icon icon, Component component, String tip, int index) {
    super.insertTab(title, icon, component, tip, index);
    // Immediate layout is skipped until the pane has a top-level ancestor.
    if (getTopLevelAncestor() != null) {
      doLayout();
    }
  }


}
