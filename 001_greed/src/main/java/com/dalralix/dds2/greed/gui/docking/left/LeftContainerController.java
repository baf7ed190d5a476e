/*
 * Manages the left dock column, a panel of fixed, zoom-scaled width that holds an order widgets
 * panel, an instruments widget panel and the dockable tree. beforeRestore creates both panels,
 * fetches the tree and hooks listeners, so it must run before renderContentPanel, saveState or
 * dispose. renderContentPanel then picks between a single stacked column and a vertical split, and
 * runs again on panel state changes and whenever the tree goes from empty to non-empty or back.
 * Widget lookup, selection and closing all read the dockable from the second element of
 * getInfoAboutPanel's result.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.chart.UndockedFramesController;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockable;
import com.dalralix.dds2.greed.gui.docking.controller.AbstractContainerController;
import com.dalralix.dds2.greed.gui.docking.listener.WidgetSelectionListener;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.IChangeListener;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.split.CommonSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeftContainerController extends AbstractContainerController {
    private final static Logger LOGGER = LoggerFactory.getLogger(LeftContainerController.class);

    /**
     * Width in pixels at zoom ratio 1; decorateSizes scales it, e.g. ratio 1.25 gives (int)(282 *
     * 1.25) = (int)352.5 = 352.
     */
    public static final int LEFT_PANEL_WIDTH = 282;

    /**
     * Replaced with a new instance on every beforeRestore and null before the first one; the
     * methods below use it without null checks.
     */
    protected OrderWidgetsPanel orderWidgetsPanel;
    protected InstrumentsWidgetPanel instrumentsWidgetPanel;
    /**
     * Remembers which tree already has the change listener, so repeated restores against the same
     * tree do not stack listeners.
     */
    private DockableTree listenedDockableTree;

    /**
     * The width is pinned to currentWidth whatever the parent layout asks for, while the height
     * still follows the layout.
     */
    protected final CommonPanel contentPanel = new CommonPanel() {
        private int currentWidth;
        {
            setOpaque(false);
            decorateSizes();
            // Registers the panel with the theme manager; the applyZoomMode override below
            // recomputes the width.
            UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // The requested width is ignored, e.g. a parent offering 400 pixels at ratio 1 still
            // gets 282.
            super.setBounds(x, y, currentWidth, height);
        }

        public Dimension getPreferredSize() {
            return new Dimension(currentWidth, super.getPreferredSize().height);
        }

        public Dimension getMinimumSize() {
            return new Dimension(currentWidth, super.getMinimumSize().height);
        }

        private void decorateSizes() {
            float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
            currentWidth = (int)(LEFT_PANEL_WIDTH * ratio);
            // Passing the current bounds back through the override applies the new width at once,
            // before the next layout pass.
            setBounds(getBounds());
            // The split that holds the column lays out again, so its divider follows the new width.
            revalidate();
        }

        @Override
        public void applyZoomMode() {
            // The superclass zoom handling runs first, and only then is the width recomputed from
            // the new ratio.
            super.applyZoomMode();
            decorateSizes();
        }
    };

    public LeftContainerController(ClientDockingManager dockingManager, UndockedFramesController undockedFramesController) {
        super(dockingManager, undockedFramesController);
    }

    /**
     * Returns true only when the dockable's content lies inside a JTabbedPane that has a top-level
     * window: it selects that tab, marks the dockable selected in the owning tree, restores a
     * minimized frame and shows the window.
     */
    public boolean selectPanel(int panelId) {
        Object[] info = getInfoAboutPanel(panelId);
        if (info == null) {
            return false;
        }
        ClientDockable dockable = (ClientDockable) info[1];
        @SuppressWarnings({"unchecked"})
        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, dockable.getContent());
        if (tabbedPane != null) {
            tabbedPane.setSelectedComponent(dockable.getContent());
            Container window = tabbedPane.getTopLevelAncestor();
            if (window == null)
                return false;
            if (window instanceof DockingUndockedJFrame) {
                DockingUndockedJFrame frame = (DockingUndockedJFrame) window;
                frame.getDockableTree().setSelectedDockable(dockable);
                frame.updateTitleAndImage();
                // The bit test checks that ICONIFIED is set, so subtracting it clears only that
                // bit, e.g. ICONIFIED|MAXIMIZED_BOTH = 7 becomes 6 and the frame stays maximized.
                if ((frame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED)
                    // when the window is minimized, the setVisible(true) not work - need to change window state
                    frame.setExtendedState(frame.getExtendedState() - Frame.ICONIFIED); // unset the minimized state
            } else {
                // Any other window means the dockable sits in this controller's own tree.
                dockableTree.setSelectedDockable(dockable);
            }
            window.setVisible(true);    // visualize the window if opened
            return true;
        }
        return false;
    }

    @Override
    protected boolean isMainContainerVisible() {
        // Visibility is judged by whether the body split panel is expanded; the cast assumes the
        // context entry "layoutManager" is a JForexClientFormLayoutManager.
        return ((JForexClientFormLayoutManager)GreedContext.get("layoutManager")).getBodySplitPanel().isExpanded();
    }

    /**
     * Returns null for an unknown id or an empty dockable slot; the cast assumes the content
     * implements IWidget.
     */
    public IWidget getPanelByPanelId(int panelId) {
        Object[] info = getInfoAboutPanel(panelId);
        if (info == null) {
            return null;
        }
        IDockable dockable = (IDockable) info[1];
        if (dockable == null) {
            return null;
        }

        return (IWidget) dockable.getContent();
    }

    public void addWidget(IWidget widget) {
        ClientDockingManager dockingManager = this.dockingManager;

        // if 'main' container is NOT visible then search if undocked 'main' container there is and use it for adding new
        // widget
        if (!isMainContainerVisible())
        {
            List<DockingUndockedJFrame> windowsOfClass = (List<DockingUndockedJFrame>) DockingFramework.getInstance().getWindowOrderFacade().getWindowsOfClass(DockingUndockedJFrame.class);
            boolean found = false;
            // search undocked 'main' container if there is one
            for (DockingUndockedJFrame undockedFrame : windowsOfClass)
            {
                // The first undocked frame whose container type matches this tree's wins, and its
                // docking manager replaces the local default.
                if (undockedFrame.getContainerType() == dockableTree.getContainerType())
                {
                    dockingManager = undockedFrame.getDockingManager();
                    found = true;
                    break;
                }
            }

            // undocked 'main' container not exists create it and use it's docking manager for adding widget;
            if (!found)
            {
                // As the comment above says, this gets a frame for a fresh frame id from IdManager
                // and uses its docking manager.
                DockingUndockedJFrame undockedFrame = undockedFramesController.getUndockedFrameById(IdManager.getInstance().getNextFrameId(), dockableTree.getContainerType());
                dockingManager = undockedFrame.getDockingManager();
            }
        }

        dockingManager.createAndAddDockable(widget);

        // After docking, the new widget is reported as the active one.
        WidgetSelectionListener widgetSelectionListener = GreedContext.getWidgetSelectionListener();
        widgetSelectionListener.updateActiveWidget(widget);
    }

    @Override
    public void closeWidget(int id) {
        // An unknown id is only logged. Closing goes to the frames controller by the dockable's
        // ID, not by the panel id.
        Object[] info = getInfoAboutPanel(id);
        if (info == null) {
            LOGGER.warn("No widget with id = " + id);
            return;
        }
        IDockable dockable = (IDockable) info[1];
        GreedContext.getFramesController().closeWidget(dockable.getID());
    }

    @Override
    protected void beforeRestore() {
        // Everything is rebuilt from scratch: the old children are removed and both panels are
        // created anew.
        contentPanel.removeAll();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

        orderWidgetsPanel = new OrderWidgetsPanel();
        instrumentsWidgetPanel = new InstrumentsWidgetPanel();

        orderWidgetsPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the innerState and outerState properties of the order panel trigger a
                // re-render.
                if (Objects.equals("innerState", evt.getPropertyName()) || Objects.equals("outerState", evt.getPropertyName()))
                    renderContentPanel();
            }
        });

        PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                renderContentPanel();
                contentPanel.revalidate();
                contentPanel.doLayout();
            }
        };

        // The instruments panel is watched for outerState alone, and this listener also
        // revalidates and lays out the content panel.
        instrumentsWidgetPanel.addPropertyChangeListener("outerState", propertyChangeListener);

        dockableTree = dockingManager.getDockableTree();
        // The listener is added at most once per tree instance, even when restore runs several
        // times.
        if (listenedDockableTree != dockableTree) {
            listenedDockableTree = dockableTree;
            dockableTree.addChangeListener(new IChangeListener() {

                // Holds the dockable count seen at the previous change, starting at 0.
                int dockablesCount = 0;

                @Override
                public void changePerformed(DockableTree.Actions action, Object param) {
                    // Re-renders only when the count crosses zero, e.g. 0 to 1 or 3 to 0 but not 2
                    // to 3, because only emptiness changes which layout renderContentPanel picks.
                    if (dockablesCount == 0 && dockableTree.getTreeDockablesCount() > 0 ||
                        dockableTree.getTreeDockablesCount() == 0 && dockablesCount > 0)
                        renderContentPanel();
                    dockablesCount = dockableTree.getTreeDockablesCount();
                }
            });
        }
        // Initial render, so the panel is filled even before any tree change fires.
        renderContentPanel();
    }

    protected void renderContentPanel() {
        contentPanel.removeAll();
        // If the tree has no dockables or the instruments panel reports state 4, all parts are
        // stacked in one column; otherwise the top panels and the tree go into a split pane.
        if (dockableTree.getTreeDockablesCount() == 0 || instrumentsWidgetPanel.getState() == 4) {
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS) {
                @Override
                public void layoutContainer(Container target) {
                    // stretch the last non-empty component down to the bottom of the container
                    super.layoutContainer(target);
                    // Walks back from the last child, skipping zero-height ones, and stretches the
                    // first visible one to the bottom, e.g. with a 600-high container, a child at
                    // y 200 with height 150 becomes 400 high.
                    int i = target.getComponentCount() - 1;
                    while (i >= 0) {
                        Component c = target.getComponent(i);
                        if (c.getHeight() == 0) {
                            i--;
                        } else {
                            if ((c.getY() + c.getHeight()) < target.getHeight()) {
                                Rectangle r = c.getBounds();
                                c.setBounds(r.x, r.y, r.width, (target.getHeight() - r.y));
                            }
                            break;
                        }
                    }
                }
            });
            contentPanel.add(orderWidgetsPanel);
            contentPanel.add(Box.createVerticalStrut(3));
            contentPanel.add(instrumentsWidgetPanel);
            contentPanel.add(dockableTree);
            contentPanel.add(Box.createVerticalGlue());
            contentPanel.revalidate();
            contentPanel.doLayout();
        } else {
            contentPanel.setLayout(new BorderLayout());

            // getMaximumSize is read at layout time, so it follows the instruments panel's current
            // state: in state 4 the top panel is capped at its preferred size.
            TransparentPanel topPanel = new TransparentPanel() {
                public Dimension getMaximumSize() {
                    if (instrumentsWidgetPanel.getState() != 4)
                        return super.getMaximumSize();
                    return super.getPreferredSize();
                }
            };

            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

            topPanel.add(orderWidgetsPanel);
            topPanel.add(Box.createVerticalStrut(3));
            topPanel.add(instrumentsWidgetPanel);

            topPanel.doLayout();

            // The top panels go above the tree, and the default resize weight of 0.5 shares extra
            // height equally between the two.
            CommonSplitPane splitPane = createSplitPane(topPanel, dockableTree);
            contentPanel.add(splitPane, BorderLayout.CENTER);
            contentPanel.revalidate();
            contentPanel.doLayout();
        }
    }

    protected CommonSplitPane createSplitPane(Component c1, Component c2) {
        return createSplitPane(c1, c2, 0.5);
    }

    protected CommonSplitPane createSplitPane(Component c1, Component c2, double resizeWeight) {
        CommonSplitPane splitPane = new CommonSplitPane(JSplitPane.VERTICAL_SPLIT, c1, c2) {
            protected SplitPaneUI createUI() {
                return new LeftContainerControllerSplitPaneUI();
            }

            @Override
            public void applyNewTheme() {
                super.applyNewTheme();
                // Once the superclass theme is applied, the first divider child found takes the
                // theme's CommonPanel.background color.
                for (int i = 0; i < this.getComponentCount(); i++) {
                    final Component comp = getComponent(i);
                    if (comp instanceof BasicSplitPaneDivider) {
                        BasicSplitPaneDivider dividerContainer = (BasicSplitPaneDivider)comp;
                        dividerContainer.setBackground(UIManager.getColor("CommonPanel.background"));
                        break;
                    }
                }
            }
        };
        // The explicit applyNewTheme call colors the divider right at creation, not only on a
        // later theme change.
        splitPane.setDividerSize(4);
        splitPane.applyNewTheme();

        // With no background and not opaque, the split pane lets the content panel show through.
        splitPane.setBackground(null);
        splitPane.setOpaque(false);
        splitPane.setResizeWeight(resizeWeight);
        return splitPane;
    }

    @Override
    public void saveState() {
        // Each save step has its own try block, so a failure in one, even an Error, is logged and
        // the following steps still run.
        super.saveState();
        try {
            orderWidgetsPanel.save();
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);
        }
        try {
            instrumentsWidgetPanel.save();
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);
        }
        try {
            TickButtonColorMode mode = GreedContext.getTickButtonColorController().getModeForPanel(orderWidgetsPanel.getOrderWidgetPanelID());
            // The key is the tag title with the order panel id appended, so each panel id keeps
            // its own tick-button color mode entry, stored as the mode's id.
            PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).putInt(SettingsNode.WORKSPACE_TICK_BUTTONS_COLOR_MODE.getTagTitle() + orderWidgetsPanel.getOrderWidgetPanelID(), mode.getId());
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);
        }
    }

    /**
     * The default layout is just an empty docking area.
     */
    private void defaultTreeFill() {
        dockingManager.clearDocking();
    }

    public JComponent getContentPanel() {
        return contentPanel;
    }

    public OrderWidgetsPanel getOrderWidgetsPanel() {
        return orderWidgetsPanel;
    }

    public InstrumentsWidgetPanel getInstrumentsWidgetPanel() {
        return instrumentsWidgetPanel;
    }

    public void restoreDefault() {
        // The panels are rebuilt before the docking is cleared, and afterRestore runs last.
        beforeRestore();

        defaultTreeFill();

        afterRestore();
    }

    @Override
    public void dispose() {
        // Disposes both panels after the superclass cleanup; both must exist, so beforeRestore
        // must have run.
        super.dispose();
        orderWidgetsPanel.dispose();
        instrumentsWidgetPanel.dispose();
    }
}
