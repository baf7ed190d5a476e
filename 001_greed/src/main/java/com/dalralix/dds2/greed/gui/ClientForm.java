package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.dowjones.calendar.DowJonesCalendarPanel;
import com.dalralix.dds2.greed.gui.component.dowjones.news.DowJonesNewsPanel;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.dds2.greed.gui.component.menu.BaseMainMenu;
import com.dalralix.dds2.greed.gui.component.menu.FullScreenPanelAnimator;
import com.dalralix.dds2.greed.gui.component.menu.OrderEntryPanelAction;
import com.dalralix.dds2.greed.gui.component.message.MessagePanel;
import com.dalralix.dds2.greed.gui.component.orders.OrdersPanel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsPanel;
import com.dalralix.dds2.greed.model.MarketStateWrapperListener;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateListener;
import com.dalralix.ui.components.IFullScreenable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * The platform's main window, registered in GreedContext under CLIENT_GUI by the start.
 */
public class ClientForm extends JFrame implements IFullScreenable {

    private static final long serialVersionUID = 1L;

    /** Group of the window's three dockable trees and name of its node in the stored workspace. */
    public static final String ID = "ClientForm";

    private volatile PositionsPanel positionsPanel;
    private volatile OrdersPanel ordersPanel;
    private volatile boolean disposed;
    private volatile DowJonesNewsPanel newsPanel;
    private volatile DowJonesCalendarPanel calendarPanel;
    private final StatusBar statusBar = new StatusBar();
    private final MessagePanel messagePanel = new MessagePanel(false, "messages", null);
    /** Account, host, mode, name, version and a suffix: the parts of the window title. */
    private final Object[] params = new Object[6];
    /** The bounds to go back to when full screen ends; null while not full screen. */
    private Rectangle nonFullScreenBounds;
    private FullScreenPanelAnimator fullScreenAnimator;
    private final Map<MarketStateWrapperListener, IMarketStateListener> marketWatchers = new ConcurrentHashMap<>();

    public ClientForm(String title) {
        super(title);
        messagePanel.build();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        // F9 opens a detached order entry from anywhere in the main window
        OrderEntryPanelAction orderEntryPanelAction = new OrderEntryPanelAction();
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(orderEntryPanelAction.getKeyStroke(), OrderEntryPanelAction.ORDER_ENTRY_PANEL_KEY);
        getRootPane().getActionMap().put(OrderEntryPanelAction.ORDER_ENTRY_PANEL_KEY, orderEntryPanelAction);
    }

    public String getId() {
        return ID;
    }

    /** The docked news panel (NewsWidget), or null. */
    public DowJonesNewsPanel getNewsPanel() {
        return newsPanel;
    }

    public void setNewsPanel(DowJonesNewsPanel newsPanel) {
        this.newsPanel = newsPanel;
    }

    /** The docked calendar panel (CalendarWidget), or null. */
    public DowJonesCalendarPanel getCalendarPanel() {
        return calendarPanel;
    }

    public void setCalendarPanel(DowJonesCalendarPanel calendarPanel) {
        this.calendarPanel = calendarPanel;
    }

    /** True once the window has been disposed of; it is not shown again. */
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        super.dispose();
    }

    /** Tells the watcher each market state of the platform until it is removed; a watcher is added once. */
    public void addMarketWatcher(MarketStateWrapperListener watcher) {
        IMarketStateListener listener = watcher::onMarketState;
        if (marketWatchers.putIfAbsent(watcher, listener) == null) {
            GreedContext.getMarketStateController().addListener(listener);
        }
    }

    public void removeMarketWatcher(MarketStateWrapperListener watcher) {
        IMarketStateListener listener = marketWatchers.remove(watcher);
        if (listener != null) {
            GreedContext.getMarketStateController().removeListener(listener);
        }
    }

    public boolean isMarketWatcher(MarketStateWrapperListener watcher) {
        return marketWatchers.containsKey(watcher);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** The positions panel of the positions widget; null until that widget is built. */
    public PositionsPanel getPositionsPanel() {
        return positionsPanel;
    }

    public void setPositionsPanel(PositionsPanel positionsPanel) {
        this.positionsPanel = positionsPanel;
    }

    /** The orders panel of the orders widget; null until that widget is built. */
    public OrdersPanel getOrdersPanel() {
        return ordersPanel;
    }

    public void setOrdersPanel(OrdersPanel ordersPanel) {
        this.ordersPanel = ordersPanel;
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        statusBar.setConnectStatus(connectStatus);
    }

    /** The panel of the platform's own messages, shown by the main messages widget. */
    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    public void clearMessageLog() {
        messagePanel.getMessageList().clearMessages();
        messagePanel.clearUnreadMessages();
    }

    /** Clears the results shown in the strategy tester panels. */
    public void clearTesterMessages() {
        ClientFormLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null && layoutManager.getBottomContainerController() != null) {
            layoutManager.getBottomContainerController().getStrategyTestPanels().forEach(panel -> panel.clearMessages());
        }
    }

    /** True once the window's areas and widgets have been built. */
    public boolean isInitialized() {
        ClientFormLayoutManager layoutManager = getLayoutManager();
        return layoutManager != null && layoutManager.getUndockedFramesController().isLoaded();
    }

    /** The layout of the window's areas, registered in GreedContext by the start. */
    public ClientFormLayoutManager getLayoutManager() {
        return (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
    }

    /** True while the window is built from a stored workspace. */
    public boolean isLoadingInProgress() {
        ClientFormLayoutManager layoutManager = getLayoutManager();
        return layoutManager != null && layoutManager.isLoadingWorkspace();
    }

    /**
     * The parts of the title, for the pattern "{0} @ {1} {2}- {3} {4}{5}": account name, server,
     * mode, platform name, version and a suffix such as the time.
     */
    public Object[] getParams() {
        return params;
    }

    /** The main menu bar, or null while none is set. */
    public BaseMainMenu getMainMenu() {
        return getJMenuBar() instanceof BaseMainMenu ? (BaseMainMenu) getJMenuBar() : null;
    }

    /** Sets the title from the session: the suffix stays empty until the clock fills it. */
    public void updateTitle(String accountName, String server) {
        params[0] = accountName;
        params[1] = server;
        params[2] = GreedContext.CLIENT_MODE + " ";
        params[3] = LocalizationManager.getText("platform.title");
        params[4] = GreedContext.CLIENT_VERSION;
        params[5] = "";
        setTitle(MessageFormat.format("{0} @ {1} {2}- {3} {4}{5}", params));
    }

    /** Fills the screen that holds the window's centre without decorations, or goes back. */
    @Override
    public void toggleFullScreen() {
        super.dispose();
        if (nonFullScreenBounds == null) {
            nonFullScreenBounds = getBounds();
            Rectangle screen = getGraphicsConfiguration().getBounds();
            setUndecorated(true);
            setBounds(screen);
        } else {
            setUndecorated(false);
            setBounds(nonFullScreenBounds);
            nonFullScreenBounds = null;
        }
        super.setVisible(true);
        if (nonFullScreenBounds != null) {
            // the banner that tells how to leave full screen slides in over the window
            if (fullScreenAnimator == null) {
                fullScreenAnimator = new FullScreenPanelAnimator(this);
                fullScreenAnimator.getPanel().setSize(fullScreenAnimator.getPanel().getPreferredSize());
                getLayeredPane().add(fullScreenAnimator.getPanel(), JLayeredPane.DRAG_LAYER);
            }
            fullScreenAnimator.updateLabel();
            fullScreenAnimator.updateLocationAndShow(getLayeredPane(), true);
        }
    }

    @Override
    public boolean isFullscreened() {
        return nonFullScreenBounds != null;
    }

    /** The bounds of the window, or in full screen those it had before. */
    public Rectangle getNormalBounds() {
        return nonFullScreenBounds != null ? nonFullScreenBounds : getBounds();
    }
}
