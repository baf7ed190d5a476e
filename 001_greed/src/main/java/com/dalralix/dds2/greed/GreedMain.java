/*
 * Starts the platform in two phases and keeps all shared state in the static GreedContext
 * registry. main loads the bundled properties, registers the login dialog controller and shows it,
 * handing it startPlatform as the callback for a completed sign-in; GreedClient's remember-me
 * sign-in calls the same method. startPlatform fills the session configuration, sets up the
 * transport and shows the main window, which createClientForm builds only once per process after
 * registerServices has filled the registry. Later sign-ins reuse the window stored under
 * CLIENT_GUI, so the order of registrations inside createClientForm matters to every getter that
 * reads them.
 */
package com.dalralix.dds2.greed;

import com.dalralix.api.Instrument;
import com.dalralix.charts.main.ChartTemplateSettingsStorage;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.dds2.greed.actions.ApplicationCloseEvent;
import com.dalralix.dds2.greed.console.PlatformConsoleImpl;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SplashPane;
import com.dalralix.dds2.greed.gui.component.alerter.PriceAlerter;
import com.dalralix.dds2.greed.gui.component.chart.DockingUndockedJFrame;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.dds2.greed.gui.component.hdm.HistoricalDataManager;
import com.dalralix.dds2.greed.gui.component.menu.MainMenuBuilderFactory;
import com.dalralix.dds2.greed.gui.component.moverview.MarketOverviewFrame;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingComponentFacade;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockingFrameworkFacade;
import com.dalralix.dds2.greed.gui.docking.listener.WidgetSelectionListener;
import com.dalralix.dds2.greed.gui.helpers.ddimport.ClientFormTransferHandler;
import com.dalralix.dds2.greed.gui.settings.AppearanceThemesSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.dds2.greed.gui.settings.patcher.WorkspaceSettingsPatcher;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.amount.LotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.conditional.ConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.handler.frame.FramesController;
import com.dalralix.dds2.greed.service.handler.instrument.InstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorController;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventManager;
import com.dalralix.dds2.greed.service.order.notification.OrderNotificationsManager;
import com.dalralix.dds2.greed.service.wiki.WikiDocumentsService;
import com.dalralix.dds2.greed.util.TransportInitializer;
import com.dalralix.dds2.greed.util.event.WindowCountAWTListener;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.service.UICoreServiceProvider;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the platform: the sign-in is shown, and a signed-in user gets the main window with its
 * menus, docking areas and widgets, built from the stored workspace.
 */
public class GreedMain {

    private static final Logger LOGGER = LoggerFactory.getLogger(GreedMain.class);

    /** The platform properties shipped with the program. */
    private static final String PROPERTIES_RESOURCE = "/greed.properties";

    /** The widgets that a stored workspace names as "<SimpleName>.ID"; one that is not there leaves its place empty. */
    private static final String[] WIDGET_CLASSES = {
        "com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget",
        "com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget",
        "com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget",
        "com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget",
        "com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget",
        "com.dalralix.dds2.greed.gui.component.widget.instruments.InstrumentsWidget",
        "com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidget",
        "com.dalralix.dds2.greed.gui.component.widget.conditional.ConditionalOrderWidget",
        "com.dalralix.dds2.greed.gui.component.widget.instant.InstantOrderWidget",
        "com.dalralix.dds2.greed.gui.component.widget.alerter.AlerterWidget",
        "com.dalralix.dds2.greed.gui.component.widget.calendar.CalendarWidget",
        "com.dalralix.dds2.greed.gui.component.widget.news.NewsWidget",
        "com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget",
        "com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget",
        "com.dalralix.dds2.greed.gui.component.widget.navigator.NavigatorWidget",
        "com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget",
        "com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget",
        "com.dalralix.dds2.greed.gui.component.widget.strategies.StrategiesWidget",
        "com.dalralix.dds2.greed.gui.component.widget.remotestorage.RemoteStorageWidget"
    };

    /**
     * Properties are put into the registry before the login controller is made and shown, so flags
     * read through getGreedProperties during sign-in see them. Without them the getters read an
     * empty Properties and fall back to their defaults, for example isReadOnly false and
     * isShowWindowsBadge true.
     */
    public static void main(String[] args) {
        SystemPropertiesInitializer.init();
        UICoreServiceProvider.setAppearanceThemesSettingsStorage(new AppearanceThemesSettingsStorage());
        GreedContext.put(GreedContext.PROPERTIES, loadProperties());
        // The controller is registered under LOGIN_DIALOG_CONTROLLER so that
        // GreedClient.doAutoLogin and getPlatformAuthorizationController can reach the same
        // instance that calls startPlatform.
        LoginDialogController loginDialogController = new LoginDialogController(GreedMain::startPlatform);
        GreedContext.put(GreedContext.LOGIN_DIALOG_CONTROLLER, loginDialogController);
        loginDialogController.setVisible(true);
    }

    /**
     * Never throws. A missing resource gives an empty Properties, and a read error is logged while
     * the Properties object is returned as it stands.
     */
    static Properties loadProperties() {
        Properties properties = new Properties();
        try (InputStream in = GreedMain.class.getResourceAsStream(PROPERTIES_RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return properties;
    }

    /**
     * Opens the session of the signed-in user: the transport is set up, and the main window is
     * built on the first sign-in and shown again, as it was left, on the next ones.
     */
    static void startPlatform(LoginDialogBean loginDialogBean) {
        // A null login name makes setConfig remove ACCOUNT_NAME rather than store it. Ticket and
        // session id are fresh random UUIDs on every sign-in, replacing the previous session's
        // values.
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, loginDialogBean.getLoginName());
        CommonContext.setConfig(CommonContext.TICKET, UUID.randomUUID().toString());
        CommonContext.setConfig(CommonContext.SESSION_ID, UUID.randomUUID().toString());
        // The transport is set up before the window is built or shown again.
        new TransportInitializer().initialize(false);

        // Only createClientForm puts CLIENT_GUI, so null here means the first sign-in of this
        // process. Any other value is the earlier window, reused with its layout and widgets.
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (clientForm == null) {
            clientForm = createClientForm();
        } else if (clientForm.getMainMenu() != null) {
            // the File menu's logout item disabled itself at the last logout
            for (java.awt.Component item : clientForm.getMainMenu().getHelpMenu().getMenuComponents()) {
                item.setEnabled(true);
            }
        }
        // The title is made from the login name and the run's CLIENT_MODE, which is "DEMO" when no
        // system property sets it.
        clientForm.updateTitle(loginDialogBean.getLoginName(), GreedContext.CLIENT_MODE);
        clientForm.setConnectStatus(ConnectStatus.ONLINE);
        clientForm.setVisible(true);
        // the restored undocked windows stay over the main window
        for (ContainerType containerType : ContainerType.values()) {
            // Each ContainerType is walked after setVisible has raised the main window. Only
            // frames that are already visible are brought forward, so hidden undocked frames stay
            // hidden.
            for (DockingUndockedJFrame frame : clientForm.getLayoutManager().getUndockedFramesController().getFrames(containerType)) {
                if (frame.isVisible()) {
                    frame.toFront();
                }
            }
        }
        // The splash is shown last, over the window that is now visible.
        new SplashPane(clientForm).showSplashPane();
    }

    /** Sets up the context, the docking and the main window with its menus and stored widgets. */
    static ClientForm createClientForm() {
        // a workspace stored by an older version is carried to the current one before anything reads it
        new WorkspaceSettingsPatcher(new PreferencesStorage()).patch();
        // Must run before the next line, which fetches the tick button colour controller from the
        // registry; without registerServices that getter returns null.
        registerServices();
        GreedContext.getTickButtonColorController().loadMap();
        DockingFramework.getInstance().init(new ClientDockingFrameworkFacade(new ClientDockingComponentFacade()));

        ClientForm clientForm = new ClientForm("");
        // The close button does nothing by itself. Closing goes only through the windowClosing
        // listener added below, so declining confirmExit leaves the window open.
        clientForm.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Starts at 1280 by 800, centred on the screen because setLocationRelativeTo is given
        // null.
        clientForm.setSize(1280, 800);
        clientForm.setLocationRelativeTo(null);
        clientForm.setTransferHandler(new ClientFormTransferHandler());
        // Registered on the default Toolkit, so it receives window events of every window in the
        // process, not only this form.
        Toolkit.getDefaultToolkit().addAWTEventListener(new WindowCountAWTListener(clientForm), AWTEvent.WINDOW_EVENT_MASK);
        GreedContext.put(GreedContext.CLIENT_GUI, clientForm);
        // Reads the settings storage that registerServices put and casts it to
        // ClientSettingsStorageImpl. The manager is registered under the literal key "hdmFrame",
        // which has no constant in GreedContext.
        GreedContext.put("hdmFrame", new HistoricalDataManager((ClientSettingsStorageImpl) GreedContext.get(GreedContext.SETTINGS_STORAGE), 800, 600));
        PriceAlerter.getInstance().loadAlerts();

        JForexClientFormLayoutManager layoutManager = new JForexClientFormLayoutManager(clientForm);
        GreedContext.put(GreedContext.LAYOUT_MANAGER, layoutManager);
        GreedContext.setFramesController(new FramesController());
        WidgetSelectionListener.init();

        // The menu bar is built after the layout manager and frames controller are registered.
        // followPanels receives the widget event manager that registerServices put.
        clientForm.setJMenuBar(MainMenuBuilderFactory.createMainMenuBuilder().buildMenuBar());
        clientForm.getMainMenu().followPanels(GreedContext.getWidgetEventManager());
        layoutManager.layoutComponents();
        // Restoring runs after layoutComponents, so the stored workspace is applied to components
        // that are already laid out.
        layoutManager.restoreState();
        clientForm.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (ApplicationCloseEvent.confirmExit()) {
                    // publishEvent returns at once. The event's steps run on the AppActionEvent
                    // executor, in order with other events of its class.
                    GreedContext.publishEvent(new ApplicationCloseEvent());
                }
            }
        });
        return clientForm;
    }

    /** The settings storage, the services the widgets use and the widget registry. */
    static void registerServices() {
        // Registered first because createClientForm reads this entry when it makes the
        // HistoricalDataManager.
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        // the simulated server trades every instrument of the API
        Set<String> supportedInstruments = new LinkedHashSet<String>();
        // The LinkedHashSet keeps the order of Instrument.values() and keeps one entry for each
        // name. getSupportedInstrument hands out this same set.
        for (Instrument instrument : Instrument.values()) {
            supportedInstruments.add(instrument.getName());
        }
        GreedContext.put(GreedContext.SUPPORTED_INSTRUMENTS, supportedInstruments);
        GreedContext.put(GreedContext.CHARTS_CONTROLLER, DDSChartsControllerImpl.getInstance());
        GreedContext.put(GreedContext.CHART_TEMPLATE_SETTINGS_STORAGE, new ChartTemplateSettingsStorage());
        GreedContext.put(GreedContext.PLATFORM_CONSOLE, new PlatformConsoleImpl());
        MarketOverviewFrame marketOverviewFrame = new MarketOverviewFrame();
        marketOverviewFrame.setLocationRelativeTo(null);
        // Registered under the literal key "Dock", not under a GreedContext constant.
        GreedContext.put("Dock", marketOverviewFrame);
        GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
        GreedContext.put(GreedContext.WIDGET_EVENT_MANAGER, new WidgetEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_EVENT_MANAGER, new InstrumentEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        GreedContext.put(GreedContext.TICK_BUTTON_COLOR_CONTROLLER, new TickButtonColorController());
        GreedContext.put(GreedContext.LOT_AMOUNT_UNITS_CONTROLLER, new LotAmountUnitsController());
        GreedContext.put(GreedContext.CONDITIONAL_ORDER_WIDGET_STATE_CONTROLLER, new ConditionalOrderWidgetStateController());
        GreedContext.put(GreedContext.ORDER_NOTIFICATION_MANAGER, new OrderNotificationsManager());
        GreedContext.put(GreedContext.WIKI_DOCUMENTS_SERVICE, new WikiDocumentsService());
        for (String className : WIDGET_CLASSES) {
            try {
                Class<?> widgetClass = Class.forName(className);
                // Each widget is registered as its Class object under its simple name plus ".ID".
                // For example, ChartWidget is found under "ChartWidget.ID". A class that fails to
                // load is logged and skipped. Two classes with the same simple name would share
                // one key, and the later one would replace the earlier.
                GreedContext.put(widgetClass.getSimpleName() + ".ID", widgetClass);
            } catch (ClassNotFoundException e) {
                LOGGER.warn("Widget not available: " + className);
            }
        }
    }
}
