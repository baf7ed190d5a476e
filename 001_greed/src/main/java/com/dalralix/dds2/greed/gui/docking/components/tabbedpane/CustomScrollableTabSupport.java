/*
 * Adds a grouped overflow menu and an optional open-chart button to a scrollable tab strip.
 * showPopupTabs walks every tab and sorts chart widgets by instrument and then by period, editor
 * and viewer widgets by title, and keeps all other tabs in index order; menu items are built in
 * that sequence. installButtons and uninstallButtons attach and detach the scroll-left, optional
 * open-chart, popup and scroll-right buttons. setButtonsPanelVisible moves the one open-chart
 * button between the buttons panel and its own tab-aligned panel, and the width methods report
 * whichever of the two is showing.
 */
package com.dalralix.dds2.greed.gui.docking.components.tabbedpane;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.components.popup.ScrollablePopupMenu;
import com.dalralix.ui.components.tabbedpane.CommonScrollableTabSupport;
import com.dalralix.ui.components.tabbedpane.CommonTabPopupMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenu;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CustomScrollableTabSupport extends CommonScrollableTabSupport {
/**
 * The position in this list ranks data types for periodsComparator; a type missing from the list
 * gets indexOf -1 and so sorts before every listed type.
 */
private static final List<DataType> dataTypes = new ArrayList<DataType>() {{
        add(DataType.TICKS);
        add(DataType.TICK_BAR);
        add(DataType.TIME_PERIOD_AGGREGATION);
        add(DataType.PRICE_RANGE_AGGREGATION);
        add(DataType.RENKO);
        add(DataType.LINE_BREAK);
        add(DataType.KAGI);
        add(DataType.POINT_AND_FIGURE);
    }};

    /**
     * Orders periods by data type rank first, then by the parameter that matters for that type. A
     * TreeMap built with it treats periods that compare as 0 as one key, so such charts share a
     * menu bucket.
     */
    private static final Comparator<JForexPeriod> periodsComparator = new Comparator<JForexPeriod>() {

        @Override
        public int compare(JForexPeriod p1, JForexPeriod p2) {
            if (dataTypes.indexOf(p1.getDataType()) < dataTypes.indexOf(p2.getDataType())) {
                return -1;
            } else if (dataTypes.indexOf(p1.getDataType()) > dataTypes.indexOf(p2.getDataType())) {
                return 1;
            } else {
                // Same data type from here on, so only p1's type is checked.
                if (p1.getDataType() == DataType.TICK_BAR) {
                    return p1.getTickBarSize().compareTo(p2.getTickBarSize());
                } else if (p1.getDataType() == DataType.LINE_BREAK) {
                    return p1.getLineBreakLookback().compareTo(p2.getLineBreakLookback());
                } else if (p1.getDataType() == DataType.KAGI) {
                    return p1.getPriceRange().compareTo(p2.getPriceRange());
                } else if (p1.getDataType() == DataType.POINT_AND_FIGURE && p1.getPriceRange().equals(p2.getPriceRange())) {
                    return p1.getReversalAmount().compareTo(p2.getReversalAmount());
                } else if (p1.getDataType() == DataType.PRICE_RANGE_AGGREGATION || p1.getDataType() == DataType.RENKO
                        || p1.getDataType() == DataType.POINT_AND_FIGURE) {
                    return p1.getPriceRange().compareTo(p2.getPriceRange());
                } else {
                    return p1.getPeriod().compareTo(p2.getPeriod());
                }
            }
        }
    };

    /**
     * Decides whether the buttons count is 4 or 3 and whether openChartButton and openChartPanel
     * get created.
     */
    private boolean showOpenChartButton;
    protected JButton openChartButton;
    protected CommonScrollableTabSupport.CommonTabButtonsPanel openChartPanel;

    public CustomScrollableTabSupport(CustomTabbedPane tabbedPane) {
        super(tabbedPane);
        // The open-chart panel's border puts its padding on a side that depends on orientation, so
        // the border is rebuilt on orientation change; the panel is null when the button was never
        // installed.
        tabbedPane.addPropertyChangeListener("componentOrientation", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (openChartPanel != null) {
                    openChartPanel.updateBorder();
                }
            }
        });
    }

    /**
     * Builds the overflow menu: charts grouped per instrument, then editors and viewers by title,
     * then the remaining tabs by index.
     */
    public void showPopupTabs() {
        // Row count comes from the screen space below the popup button.
        ScrollablePopupMenu menu = new ScrollablePopupMenu(getMenuRowCount(), 1);
        // Instruments are ordered by their natural ordering, and editor titles alphabetically;
        // widgets with the same title share one list in tab order.
        Map<Instrument, Map<JForexPeriod, Set<Integer>>> charts = new TreeMap<Instrument, Map<JForexPeriod,Set<Integer>>>();
        Map<String, List<Integer>> editors = new TreeMap<String, List<Integer>>();
        List<Integer> rest = new ArrayList<Integer>();

        for(int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component comp = tabbedPane.getComponentAt(i);
            if (comp instanceof ChartWidget) {
                Instrument instrument = ((ChartWidget)comp).getInstrument();
                JForexPeriod period = ((ChartWidget)comp).getChartBean().getJForexPeriod();
                if (!charts.containsKey(instrument)) {
                    // Each instrument's periods use periodsComparator, so the menu lists them by
                    // data type rank and size.
                    charts.put(instrument, new TreeMap<JForexPeriod, Set<Integer>>(periodsComparator));
                }
                Map<JForexPeriod, Set<Integer>> periods = charts.get(instrument);
                if (!periods.containsKey(period)) {
                    // TreeSet keeps the tab indices of identical charts in ascending order.
                    periods.put(period, new TreeSet<Integer>());
                }
                Set<Integer> tabs = periods.get(period);
                tabs.add(i);
            } else if (comp instanceof EditorWidget || comp instanceof ViewerWidget) {
                String title = ((AbstractWidget)comp).getTitle();
                // A null title maps to "" because a TreeMap with natural ordering rejects null
                // keys.
                editors.computeIfAbsent(title == null ? "" : title, k -> new ArrayList<Integer>()).add(i);
            } else {
                rest.add(i);
            }
        }

        for (Instrument instrument: charts.keySet()) {
            Map<JForexPeriod, Set<Integer>> periods = charts.get(instrument);
            int count = 0;
            for (JForexPeriod period : periods.keySet()) {
                count  += periods.get(period).size();
            }
            JLocalizableMenu subMenu = null;
            // A submenu is made only when an instrument has more than one chart tab. Example:
            // one-minute and five-minute charts for one instrument give count 2 and a submenu,
            // while a lone chart goes straight into the top menu.
            if (count > 1) {
                subMenu = new CommonMenu();
                subMenu.setTranslatedText(instrument.toString());
                menu.add(subMenu);
            }
            for (JForexPeriod period: periods.keySet()) {
                Set<Integer> tabs = periods.get(period);
                for (int i : tabs) {
                    if (subMenu != null) {
                        subMenu.add(createMenuItem(i));
                    } else {
                        menu.add(createMenuItem(i));
                    }
                }
            }
        }

        for (List<Integer> tabs : editors.values()) {
            for (int i : tabs) {
                menu.add(createMenuItem(i));
            }
        }

        for (int i : rest) {
            menu.add(createMenuItem(i));
        }

        // Opens the menu just below the popup button.
        menu.show(showPopupButton, 0, showPopupButton.getHeight());
    }

    /**
     * Makes the menu entry for one tab, labelled with the tab component's name and, for widgets,
     * their title image.
     */
    private JMenuItem createMenuItem(final int index) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selection is deferred with invokeLater so that it runs after the menu's action
                // event has been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        tabbedPane.setSelectedIndex(index);
                    }
                });
            }
        };
        Component tab = tabbedPane.getTabComponentAt(index);
        Component comp = tabbedPane.getComponentAt(index);
        String iconName = comp instanceof AbstractWidget ? ((AbstractWidget)comp).getTitleImageName() : null;
        JMenuItem menuItem = new CommonTabPopupMenuItem(tab, tab.getName(), iconName);
        menuItem.addActionListener(listener);
        return menuItem;
    }

    /**
     * Counts the menu rows that fit between the bottom of the popup button and the bottom of its
     * screen, at 26 pixels per row, with a floor of 15.
     */
    private int getMenuRowCount() {
        // locate the display holding the button to get its bounds
        Point position = showPopupButton.getLocationOnScreen();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Fallback bounds are the whole default screen, used only if no graphics configuration is
        // found.
        Rectangle screenBounds = new Rectangle(toolkit.getScreenSize());
        GraphicsConfiguration gc = showPopupButton.getGraphicsConfiguration();
        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gd = ge.getScreenDevices();
        // The first raster screen whose bounds contain the button's location replaces the button's
        // own configuration, which picks the right monitor on multi-screen setups.
        for (int i = 0; i < gd.length; i++) {
            if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                GraphicsConfiguration dgc = gd[i].getDefaultConfiguration();
                if (dgc.getBounds().contains(position)) {
                    gc = dgc;
                    break;
                }
            }
        }

        if (gc != null) {
            Insets screenInsets = toolkit.getScreenInsets(gc);
            screenBounds = gc.getBounds();
            // Taskbars and similar insets are removed from the usable area, and the position
            // shifts by the left and top insets.
            screenBounds.width -= (Math.abs(screenInsets.left + screenInsets.right));
            screenBounds.height -= (Math.abs(screenInsets.top + screenInsets.bottom));
            position.x -= Math.abs(screenInsets.left);
            position.y -= Math.abs(screenInsets.top);
        }

        int height = showPopupButton.getHeight();
        // A button that has not been laid out yet has height 0, so its preferred height is used.
        if (height == 0) {
            height = showPopupButton.getPreferredSize().height;
        }

        int margin = CommonPopup.DEFAULT_MARGIN.top + CommonPopup.DEFAULT_MARGIN.bottom;
        // Example: bounds y 0 and height 1040 after insets, button at y 100 with height 20, margin
        // 10: (0+1040-1-120-10)/26 = 909/26 = 34 rows.
        int rowCount = (screenBounds.y + screenBounds.height - 1 - (position.y + height) - margin ) / 26;
        // Even with little space below the button, at least 15 rows are used.
        rowCount = Math.max(rowCount, 15);
        return rowCount;
    }

    @Override
    protected int initButtonsCount() {
        // The extra button is the open-chart button.
        return showOpenChartButton ? 4 : 3;
    }

    /**
     * Keeps showOpenChartButton and buttonsCount in step and rebuilds the buttons, so the flag
     * should only be changed through this method.
     */
    protected void setShowOpenChartButton(boolean showOpenChartButton) {
        this.showOpenChartButton = showOpenChartButton;
        buttonsCount = showOpenChartButton ? 4 : 3;
        createButtons();
    }

    /**
     * Does nothing when no buttons panel exists. Every listener is stripped from each button so
     * that a later installButtons does not stack duplicate handlers; the separate open-chart panel
     * is also removed from the tab pane.
     */
    protected void uninstallButtons() {
        if (getButtonsPanel() != null) {
            getButtonsPanel().remove(scrollLeftButton);
            ActionListener[] actionListeners = scrollLeftButton.getActionListeners();
            for (ActionListener actionListener : actionListeners) {
                scrollLeftButton.removeActionListener(actionListener);
            }

            if (openChartButton != null) {
                getButtonsPanel().remove(openChartButton);
                tabbedPane.remove(openChartPanel);
                actionListeners = openChartButton.getActionListeners();
                for (ActionListener actionListener : actionListeners) {
                    openChartButton.removeActionListener(actionListener);
                }
            }

            getButtonsPanel().remove(showPopupButton);
            actionListeners = showPopupButton.getActionListeners();
            for (ActionListener actionListener : actionListeners) {
                showPopupButton.removeActionListener(actionListener);
            }

            getButtonsPanel().remove(scrollRightButton);
            actionListeners = scrollRightButton.getActionListeners();
            for (ActionListener actionListener : actionListeners) {
                scrollRightButton.removeActionListener(actionListener);
            }
            tabbedPane.remove(getButtonsPanel());
        }
    }

    /**
     * Buttons are added in the order scroll-left, open-chart, popup, scroll-right;
     * setButtonsPanelVisible relies on this when it reinserts the open-chart button at index 1.
     */
    protected void installButtons() {
        scrollLeftButton = ((CustomTabbedPaneUI)tabbedPane.getUI()).createScrollButton(1);
        scrollLeftButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollBackward();
            }
        });
        getButtonsPanel().add(scrollLeftButton);

        if (showOpenChartButton) {
            openChartButton = ((CustomTabbedPaneUI)tabbedPane.getUI()).createScrollButton(5);
            openChartButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ClientFormLayoutManager layoutManager =
                            (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
                    IWorkspaceHelper workspaceHelper = layoutManager.getWorkspaceHelper();
                    // EURUSD is used when no instrument is selected.
                    Instrument instrument = (GreedContext.getInstrumentEventManager().getSelectedInstrument() == null) ? Instrument.EURUSD :  GreedContext.getInstrumentEventManager().getSelectedInstrument();
                    // The active widget is updated before the chart is opened, and the opening is
                    // deferred to a later event.
                    GreedContext.getWidgetSelectionListener().updateActiveWidget((IWidget) tabbedPane.getSelectedComponent() );
                    SwingUtilities.invokeLater(() -> workspaceHelper.showChart(instrument, false));
                }
            });

            // The open-chart panel lives directly in the tab pane, aligned with the tabs, so the
            // button stays reachable while the scroll buttons panel is hidden.
            openChartPanel = new CommonScrollableTabSupport.CommonTabButtonsPanel(this, 1);
            openChartPanel.setAlignToTabs(true);
            openChartPanel.add(openChartButton);
            openChartPanel.setVisible(true);
            openChartPanel.setCustomBorderCreator(new IBorderCreator() {
                @Override
                public Border createBorder() {
                    boolean isLeftToRight = tabbedPane.getComponentOrientation().isLeftToRight();
                    // Gives a 5-pixel gap on the left in left-to-right orientation and on the
                    // right otherwise.
                    return BorderFactory.createEmptyBorder(0, isLeftToRight ? 5 : 0, 0,
                            isLeftToRight ? 0 : 5);
                }
            });
            tabbedPane.add(openChartPanel);
        }

        showPopupButton = ((CustomTabbedPaneUI)tabbedPane.getUI()).createScrollButton(2);
        showPopupButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showPopupTabs();
                }
        });
        getButtonsPanel().add(showPopupButton);

        scrollRightButton = ((CustomTabbedPaneUI)tabbedPane.getUI()).createScrollButton(3);
        scrollRightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollForward();
            }
        });
        getButtonsPanel().add(scrollRightButton);
    }

    /**
     * With the open-chart button enabled, the single button is moved between the two containers:
     * inside the buttons panel when it is shown, in its own panel otherwise.
     */
    protected void setButtonsPanelVisible(boolean visible) {
        if (showOpenChartButton) {
            // Returns early when nothing changes, so the button is not detached and re-added
            // needlessly.
            if (isButtonsPanelVisible() == visible) return;
            openChartButton.getParent().remove(openChartButton);

            super.setButtonsPanelVisible(visible);
            openChartPanel.setVisible(!visible);
            if (visible) {
                // Index 1 puts it right after scroll-left, matching the install order.
                getButtonsPanel().add(openChartButton, 1);
            } else {
                openChartPanel.add(openChartButton);
            }
        } else {
            super.setButtonsPanelVisible(visible);
        }
    }

    /**
     * Reports the full buttons panel width when it is visible, otherwise only the open-chart panel
     * width, or 0 without that button.
     */
    protected int getButtonsPanelPreferredWidth() {
        if (isButtonsPanelVisible()) {
            return getButtonsPanel().getPreferredSize().width;
        }

        return showOpenChartButton ? openChartPanel.getPreferredSize().width : 0;
    }

    /**
     * The offset is the open-chart panel width whenever the button is enabled, whether or not the
     * buttons panel is visible.
     */
    protected int getHorizontalOffset() {
        return showOpenChartButton ? openChartPanel.getPreferredSize().width : 0;
    }

}
