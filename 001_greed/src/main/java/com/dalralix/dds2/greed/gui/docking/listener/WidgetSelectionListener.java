/*
 * Keeps track of which widget is active by watching every AWT event in the application, once init
 * has registered the single instance with the default toolkit. A mouse press is traced from the
 * clicked component to an IWidget, through a dockable header, a tab, a popup item, a header button
 * or an ancestor. That widget goes to setCurrentActiveWidget, which deactivates the old widget,
 * highlights and selects the new one and fires a widget-selected event. Ctrl+W closes the active
 * widget and Ctrl+Tab cycles its tabs, while Ctrl+wheel outside charts changes and saves the font
 * zoom. A Tab press arms a flag so that the next gained focus decides the active widget.
 */
package com.dalralix.dds2.greed.gui.docking.listener;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.components.IWidgetHeaderButton;
import com.dalralix.dds2.greed.gui.docking.components.tabbedpane.CommonTabScrollButton;
import com.dalralix.dds2.greed.gui.docking.components.tabbedpane.CustomTabbedPane;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerControllerExtended;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.util.UISettingsConverter;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.ui.LoginForm;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.tabbedpane.CommonTabPopupMenuItem;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetSelectionListener implements AWTEventListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(WidgetSelectionListener.class);
  /**
   * Stays null until init runs and again after cleanUp, and reinit uses this to decide whether the
   * toolkit listeners must be added.
   */
  private static WidgetSelectionListener INSTANCE;

  /**
   * Added to the toolkit next to this listener for mouse and focus events, and removed with it in
   * cleanUp.
   */
  private FocusAWTListener focusAWTListener = new FocusAWTListener();

  /**
   * Changed only by setCurrentActiveWidget; null means no widget is active.
   */
  private IWidget currentActiveWidget;

  /**
   * Set by the Tab key handling and cleared only by the next FOCUS_GAINED event, so it can stay
   * armed across several unrelated events.
   */
  protected boolean processNextFocusEvent;

  /**
   * Private, so the only instance is the one init creates.
   */
  private WidgetSelectionListener() {
    super();
  }

  /**
   * Does nothing while an instance exists, so repeated calls never add the listeners twice.
   */
  public static void init() {
    if (INSTANCE == null) {
      INSTANCE = new WidgetSelectionListener();
      GreedContext.setWidgetSelectionListener(INSTANCE);
      // Motion events are delivered too, but they match no branch in eventDispatched. Only
      // presses, clicks, wheel turns, key presses and gained focus change anything.
      Toolkit.getDefaultToolkit().addAWTEventListener(INSTANCE, AWTEvent.MOUSE_WHEEL_EVENT_MASK
          | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
          | AWTEvent.FOCUS_EVENT_MASK);
      Toolkit.getDefaultToolkit().addAWTEventListener(INSTANCE.focusAWTListener,
          AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }
  }

  @Override
  public void eventDispatched(AWTEvent event) {
    final IWidget currentWidget;
    // The branches below are tested in order, so a header is handled before the more general
    // tabbed pane and fallback cases.
    if (event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_PRESSED) {
      MouseEvent mouseEvent = (MouseEvent)event;

      if (mouseEvent.getComponent() instanceof ClientDockableHeader) {
        // A header whose dockable has null content leaves the active widget as it was.
        currentWidget = (IWidget)((ClientDockableHeader) mouseEvent.getComponent()).getDockable().getContent();
        if (currentWidget != null) {
          setCurrentActiveWidget(currentWidget);
        }
      } else if (mouseEvent.getComponent() instanceof CustomTabbedPane) {
        // A press on the pane itself could be on a tab header or on its content, so the deepest
        // component under the pointer tells which.
        Component deepestComp = SwingUtilities.getDeepestComponentAt(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        Container currentHeader = SwingUtilities.getAncestorOfClass(ClientDockableHeader.class, deepestComp);
        if (currentHeader != null) {
          currentWidget = (IWidget)((ClientDockableHeader) currentHeader).getDockable().getContent();
          if (currentWidget != null) {
            setCurrentActiveWidget(currentWidget);
          }
        } else {
          Container currentWidget1 = SwingUtilities.getAncestorOfClass(IWidget.class, deepestComp);
          if (currentWidget1 != null) {
            setCurrentActiveWidget((IWidget) currentWidget1);
          } else if (isInsideWorkSpace(deepestComp)) {
            ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
            LeftContainerController lcrCtrl = clientFormLayoutManager.getLeftContainerController();
            if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getContentPanel())) {
              if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getOrderWidgetsPanel().getHeader())) {
                setCurrentActiveWidget(lcrCtrl.getOrderWidgetsPanel().getWidget());
              } else if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getInstrumentsWidgetPanel().getHeader())) {
                setCurrentActiveWidget(lcrCtrl.getInstrumentsWidgetPanel().getWidget());
              } else if (lcrCtrl instanceof LeftContainerControllerExtended
                  && SwingUtilities.isDescendingFrom(deepestComp, ((LeftContainerControllerExtended)lcrCtrl)
                      .getNavigatorWidgetPanel().getHeader())) {
                setCurrentActiveWidget(((LeftContainerControllerExtended)lcrCtrl)
                    .getNavigatorWidgetPanel().getWidget());
              } else {
                setCurrentActiveWidget(null);
                loseFocus(deepestComp);
              }
            } else {
              setCurrentActiveWidget(null);
              loseFocus(deepestComp);
            }
          }
        }
      } else if (mouseEvent.getComponent() instanceof CommonTabPopupMenuItem) {
        CommonTabPopupMenuItem popupMenuItem = (CommonTabPopupMenuItem)mouseEvent.getComponent();
        if (!(popupMenuItem.getLinkedComponent() instanceof ClientDockableHeader)) {
          return;
        }
        ClientDockableHeader header = (ClientDockableHeader)popupMenuItem.getLinkedComponent();
        currentWidget = (IWidget) header.getDockable().getContent();
        if (currentWidget != null) {
          // Runs after the current event has finished dispatching, so the change follows the menu
          // item's own handling of the press.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              setCurrentActiveWidget(currentWidget);
            }
          });
        }
      } else if (((MouseEvent) event).getComponent() instanceof CommonTabScrollButton) {
        //handled on MOUSE_CLICKED
      } else if (((MouseEvent) event).getComponent() instanceof IWidgetHeaderButton) {
        // A header button, such as the close button, belongs to the widget of the header that
        // encloses it.
        ClientDockableHeader clientDockableHeader = (ClientDockableHeader) SwingUtilities.getAncestorOfClass(ClientDockableHeader.class,
            mouseEvent.getComponent());
        if (clientDockableHeader != null) {
          currentWidget = (IWidget) clientDockableHeader.getDockable().getContent();
          if (currentWidget != null) {
            setCurrentActiveWidget(currentWidget);
          }
        }
      } else {
        // Fallback for any other component, resolved the same way as the tabbed pane content
        // above.
        Component deepestComp = SwingUtilities.getDeepestComponentAt(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        if (deepestComp != null) {
          // clicks inside the login form are ignored
          Container loginForm = SwingUtilities.getAncestorOfClass(LoginForm.class, deepestComp);
          if (loginForm != null) {
            return;
          }
          Container currentWidget1 = SwingUtilities.getAncestorOfClass(IWidget.class, deepestComp);
          if (currentWidget1 != null) {
            setCurrentActiveWidget((IWidget) currentWidget1);
          } else if (isInsideWorkSpace(deepestComp) && GreedContext.get("layoutManager") != null) {
            ClientFormLayoutManager clientFormLayoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
            LeftContainerController lcrCtrl = clientFormLayoutManager.getLeftContainerController();
            if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getContentPanel())) {
              if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getOrderWidgetsPanel().getHeader())) {
                setCurrentActiveWidget(lcrCtrl.getOrderWidgetsPanel().getWidget());
              } else if (SwingUtilities.isDescendingFrom(deepestComp, lcrCtrl.getInstrumentsWidgetPanel().getHeader())) {
                setCurrentActiveWidget(lcrCtrl.getInstrumentsWidgetPanel().getWidget());
              } else if (lcrCtrl instanceof LeftContainerControllerExtended
                  && SwingUtilities.isDescendingFrom(deepestComp, ((LeftContainerControllerExtended)lcrCtrl)
                      .getNavigatorWidgetPanel().getHeader())) {
                setCurrentActiveWidget(((LeftContainerControllerExtended)lcrCtrl)
                    .getNavigatorWidgetPanel().getWidget());
              } else {
                setCurrentActiveWidget(null);
                loseFocus(deepestComp);
              }
            } else {
              setCurrentActiveWidget(null);
              loseFocus(deepestComp);
            }
          }
        }
      }
    } else if (event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_CLICKED) {
      // The scroll button changes the selected tab, and invokeLater reads the selection only after
      // that handling has run.
      if (((MouseEvent) event).getComponent() instanceof CommonTabScrollButton) {
        final CustomTabbedPane tabbedPane = (CustomTabbedPane) SwingUtilities.getAncestorOfClass(CustomTabbedPane.class,
            ((MouseEvent) event).getComponent());
        if (tabbedPane == null) {
          return;
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
             setCurrentActiveWidget((IWidget)tabbedPane.getSelectedComponent());
          }
        });
      }
    } else if (event instanceof MouseWheelEvent) {
      // A wheel event is also a MouseEvent, but its ID is MOUSE_WHEEL, so the press and click
      // branches skip it.
      MouseWheelEvent mouseWheelEvent = (MouseWheelEvent) event;
      Component deepestComp = SwingUtilities.getDeepestComponentAt(mouseWheelEvent.getComponent(), mouseWheelEvent.getX(), mouseWheelEvent.getY());
      // Resolves the pointer position to the widget there, whether that widget is the deepest
      // component or one of its ancestors.
      deepestComp = deepestComp instanceof IWidget? deepestComp : SwingUtilities.getAncestorOfClass(IWidget.class, deepestComp);
      // Ctrl+wheel over a chart widget is left alone here; anywhere else, including outside all
      // widgets, it changes the zoom.
      if ((deepestComp == null || !(deepestComp instanceof ChartWidget)) && mouseWheelEvent.isControlDown()) {
        // Negated because turning the wheel away from the user gives a negative rotation. One
        // notch up gives rotation -1, so steps is 1.
        final int steps = -mouseWheelEvent.getWheelRotation();
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            UICoreServiceProvider.getAppearanceThemeManager().changeFontMode(steps);

            // Reads back the zoom mode that results and stores it in the login dialog settings. A
            // failure here is only logged, and the font change already applied stays.
            try {
              IAppearanceThemeManager.ZoomMode currentZoomMode = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode();
              ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
              LoginDialogBean loginDialogBean = loginDialogController.loadAndGetSettings();
              PlatformZoomValue platformZoomValue = UISettingsConverter.convert(currentZoomMode);
              loginDialogBean.setPlatformZoomValue(platformZoomValue);
              loginDialogController.saveSettings(loginDialogBean);
            } catch (Throwable ex) {
              LOGGER.error(ex.getMessage(), ex);
            }
          }
        });
        // Consumed so the same wheel turn doesn't also scroll the component under the pointer.
        mouseWheelEvent.consume();
      }
    } else if (event instanceof KeyEvent) {
      KeyEvent keyEvent = (KeyEvent)event;

      if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {

        if (keyEvent.getKeyCode() == KeyEvent.VK_W
            && keyEvent.isControlDown()
            && !keyEvent.isAltDown()
            && !keyEvent.isAltGraphDown()
            && !keyEvent.isShiftDown()) {
          /* ctrl + w */
          Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
          // Closing also needs no popup to be shown, closing to be allowed and a close button to
          // exist. It then clicks the button when focus is inside the active widget or in the same
          // window as it.
          if (currentActiveWidget != null && focusOwner != null) {
            if (GuiUtils.getPopupShown() == null && currentActiveWidget.isCloseAllowed()
                && currentActiveWidget.getCloseWidgetButton() != null) {
              IWidget widgetForComponent = getWidgetForComponent(focusOwner);
              if (widgetForComponent == currentActiveWidget) {
                currentActiveWidget.getCloseWidgetButton().doClick();
              } else {
                Window windowForActiveWidget = GuiUtils.getWindowAncestor(currentActiveWidget.getComponent());
                Window windowForFocusOwner = GuiUtils.getWindowAncestor(focusOwner);
                if (windowForActiveWidget == windowForFocusOwner) {
                  currentActiveWidget.getCloseWidgetButton().doClick();
                }
              }
            }
          }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_TAB
            && keyEvent.isControlDown()
            && !keyEvent.isAltDown()
            && !keyEvent.isAltGraphDown()) {
          /* ctrl + tab */
          if (currentActiveWidget != null) {
            // Tabs are cycled only when focus is inside the active widget and its tabbed pane has
            // two or more tabs. In every other case the flag is armed so the widget that gains
            // focus next becomes active.
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            IWidget widgetForComponent = getWidgetForComponent(focusOwner);
            if (widgetForComponent == currentActiveWidget) {
              CustomTabbedPane tabbedPane = (CustomTabbedPane) SwingUtilities.getAncestorOfClass(CustomTabbedPane.class,
                  currentActiveWidget.getComponent());
              if (tabbedPane != null && tabbedPane.getTabCount() > 1) {
                // process widget tabs
                if (!keyEvent.isShiftDown()) {
                  /* ctrl + tab */
                  tabbedPane.getUI().selectNextTab();
                } else {
                  /* ctrl + shift + tab */
                  tabbedPane.getUI().selectPreviousTab();
                }
                // Consuming stops the normal Ctrl+Tab focus traversal from also running after the
                // tab switch.
                keyEvent.consume();
              } else {
                processNextFocusEvent = true;
              }
            } else {
              processNextFocusEvent = true;
            }
          } else {
            processNextFocusEvent = true;
          }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_TAB && !keyEvent.isAltDown() && !keyEvent.isAltGraphDown()) {
            // A plain Tab, with or without Shift, moves focus the usual way, and the widget that
            // gains it becomes active.
            processNextFocusEvent = true;
        }
      }
    } else if (event instanceof FocusEvent) {
      // Focus events are ignored unless a Tab press armed the flag, and a FOCUS_LOST event leaves
      // the flag armed.
      if (processNextFocusEvent) {
        if (event.getID() == FocusEvent.FOCUS_GAINED) {
          FocusEvent focusEvent = (FocusEvent)event;
          Component focusOwner = focusEvent.getComponent();
          IWidget widgetForComponent = getWidgetForComponent(focusOwner);
          // If focus lands outside any widget, the active widget stays as it was, but the flag is
          // still cleared below.
          if (widgetForComponent != null && widgetForComponent != currentActiveWidget) {
            setCurrentActiveWidget(widgetForComponent);
          }
          processNextFocusEvent = false;
        }
      }
    }
  }

  /**
   * Resolves a component to its widget. A widget stands for itself, and a tabbed pane gives its
   * selected component only if that is a widget. Anything else gives its nearest widget ancestor,
   * or failing that the content of its enclosing dockable header. Null when none applies.
   */
  protected IWidget getWidgetForComponent(Component component) {
    if (component == null) {
      return null;
    }
    Component widgetComponent;
    if (component instanceof IWidget) {
      widgetComponent = component;
    } else if (component instanceof CustomTabbedPane) {
      widgetComponent = ((CustomTabbedPane) component).getSelectedComponent();
      if (!(widgetComponent instanceof IWidget)) {
        widgetComponent = null;
      }
    } else {
      widgetComponent = SwingUtilities.getAncestorOfClass(IWidget.class, component);
      if (widgetComponent == null) {
        widgetComponent = SwingUtilities.getAncestorOfClass(ClientDockableHeader.class, component);
        if (widgetComponent != null) {
          widgetComponent = ((ClientDockableHeader) widgetComponent).getDockable().getContent();
        }
      }
    }
    return (IWidget) widgetComponent;
  }

  /**
   * False when the component has no window ancestor, including a null component. It is true only
   * for the main ClientForm or an undocked docking frame.
   */
  private boolean isInsideWorkSpace(Component deepestComp) {
    Window ancestorWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, deepestComp);

    return (ancestorWindow instanceof ClientForm || ancestorWindow instanceof DockingUndockedJFrame) &&
        SwingUtilities.getAncestorOfClass(JPopupMenu.class, deepestComp) == null; // and not inside popup
  }

  /**
   * The overload every listener path uses.
   */
  private void setCurrentActiveWidget(IWidget widget) {
    setCurrentActiveWidget(widget, true);
  }

  /**
   * @param fromListener true when invoked from the event listener itself; currently unused
   */
  private void setCurrentActiveWidget(IWidget widget, boolean fromListener) {
    try {
      // Nothing happens when the same widget, compared by UUID, is already active. Repeated
      // presses on one widget therefore neither redraw its pane nor fire a second selected event.
      if (currentActiveWidget == null || widget == null || !currentActiveWidget.getUUID().equals(widget.getUUID())
          || !widget.isActive()) {
        // The previous widget is deactivated and its pane border goes back to the tabOuterBorder2
        // color before the new widget gets the tabOuterBorder3 color.
        if (currentActiveWidget != null) {
          currentActiveWidget.setActive(false);
          CustomTabbedPane tabbedPane = (CustomTabbedPane) SwingUtilities.getAncestorOfClass(CustomTabbedPane.class,
              currentActiveWidget.getComponent());
          if (tabbedPane != null) {
            tabbedPane.setPaneBorderColor(UIManager.getColor("CommonTabbedPane.tabOuterBorder2"));
            tabbedPane.repaint();
          }
        }
        if (widget != null) {
          currentActiveWidget = widget;
          CustomTabbedPane tabbedPane = (CustomTabbedPane) SwingUtilities.getAncestorOfClass(CustomTabbedPane.class,
              currentActiveWidget.getComponent());
          if (tabbedPane != null) {
            tabbedPane.setPaneBorderColor(UIManager.getColor("CommonTabbedPane.tabOuterBorder3"));
            tabbedPane.repaint();
            // Selecting the tab keeps the active widget visible when it shares a pane with others.
            tabbedPane.setSelectedComponent(currentActiveWidget.getComponent());
          }
          ClientDockableTree dockableTree = (ClientDockableTree) SwingUtilities.getAncestorOfClass(ClientDockableTree.class,
              currentActiveWidget.getComponent());
          if (dockableTree != null) {
            // Keeps the dockable tree's selection in step, looking up the dockable by the widget's
            // UUID.
            IDockable dockable = dockableTree.getDockableByUUID(widget.getUUID());
            dockableTree.setSelectedDockable(dockable);
          }

          // Activation and the selected event come last, after the pane and tree already show the
          // new widget.
          currentActiveWidget.setActive(true);
          GreedContext.getWidgetEventManager().fireWidgetSelectedEvent(currentActiveWidget);
        } else {
          currentActiveWidget = null;
        }

      }
    } catch (Exception ex) {
      // Errors are only logged, so after a failure the field may already point to the new widget
      // even though it was never activated.
      LOGGER.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Entry point for other code, with the same rules as a selection made from an event.
   */
  public void updateActiveWidget(IWidget widget) {
    setCurrentActiveWidget(widget, false);
  }

  /**
   * Hands the existing instance back to GreedContext without adding the toolkit listeners again;
   * with no instance it runs init.
   */
  public static void reinit() {
    if (INSTANCE == null) {
      init();
    } else {
      GreedContext.setWidgetSelectionListener(INSTANCE);
    }
  }

  /**
   * Needs a prior init, since it dereferences the instance. The active widget is left as it is;
   * only the listeners and the instance are dropped.
   */
  public static void cleanUp() {
    Toolkit.getDefaultToolkit().removeAWTEventListener(INSTANCE.focusAWTListener);
    Toolkit.getDefaultToolkit().removeAWTEventListener(INSTANCE);
    INSTANCE = null;
  }

  /** The widget that is active now; null when none is. */
  public IWidget getCurrentActiveWidget() {
    return currentActiveWidget;
  }

  /**
   * Compares by UUID rather than identity. Two nulls count as a match, and a null widget never
   * matches while one is active.
   */
  public boolean isCurrentActiveWidget(IWidget widget) {
    if (currentActiveWidget == null) {
      return widget == null;
    }
    return widget != null && currentActiveWidget.getUUID().equals(widget.getUUID());
  }


  /**
   * Moves focus to the window holding the clicked component, so no field inside a widget keeps it;
   * nothing happens without a window ancestor.
   */
  protected void loseFocus(Component deepestComp) {
    Container ancestorOfClass = SwingUtilities.getAncestorOfClass(Window.class, deepestComp);
    if (ancestorOfClass != null) {
      ancestorOfClass.requestFocusInWindow();
    }
  }

}
