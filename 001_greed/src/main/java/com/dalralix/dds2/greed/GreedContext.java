package com.dalralix.dds2.greed;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.plugin.IPluginUserInterface;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.main.interfaces.IChartTemplateSettingsStorage;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.news.INewsSubscribeManager;
import com.dalralix.dds2.greed.actions.news.fxspider.IFxSpiderNewsManager;
import com.dalralix.dds2.greed.actions.news.webinar.IWebinarManager;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.connection.PlatformTransportBean;
import com.dalralix.dds2.greed.gui.component.dialog.notifications.NotificationsTrayWindowManager;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.core.EventAdapter;
import com.dalralix.dds2.greed.gui.core.IEventSubscriber;
import com.dalralix.dds2.greed.gui.core.OrderedEventPublisher;
import com.dalralix.dds2.greed.gui.docking.listener.WidgetSelectionListener;
import com.dalralix.dds2.greed.gui.docking.group.WidgetGroupingEventManager;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.conditional.IConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.handler.frame.IFramesController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.ticks.IInstrumentTickManager;
import com.dalralix.dds2.greed.service.handler.instrument.ticks.InstrumentTickManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateAWTManager;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.widget.IWidgetEventManager;
import com.dalralix.dds2.greed.service.order.notification.IOrderNotificationsManager;
import com.dalralix.dds2.greed.service.wiki.IWikiDocumentsService;
import com.dalralix.dds4.common.orderedExecutor.OrderedThreadPoolExecutor;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

/**
 * The platform's context: the registry of CommonContext, the platform properties and flags, and the
 * publishing of AppActionEvents.
 */
public class GreedContext extends CommonContext {

    public static final String CLIENT_GUI = "clientGui";
    public static final String LAYOUT_MANAGER = "layoutManager";
    public static final String SETTINGS_STORAGE = "settingsStorage";
    public static final String TRANSPORT_CLIENT = "transportClient";
    public static final String CHARTS_CONTROLLER = "chartsController";
    public static final String ACCOUNT_STATEMENT = "accountStatement";
    public static final String FEED_DATA_PROVIDER = "feedDataProvider";
    public static final String PLATFORM_CONSOLE = "platformConsole";
    public static final String WORKSPACE_JTREE = "workspaceJTree";
    public static final String PLUGIN_USER_INTERFACE = "pluginUserInterface";
    public static final String WLABEL_PLATFORM_NAME_KEY = "wlabel.platform.name";
    public static final String LOGIN_DIALOG_CONTROLLER = "loginDialogController";
    public static final String SERVER_TIME = "serverTime";
    public static final String MARKET_VIEW = "marketView";
    public static final String USER_PROPERTIES = "userProperties";
    public static final String SUPPORTED_INSTRUMENTS = "supportedInstruments";
    public static final String BEST_API_HOST = "bestApiHost";
    public static final String LOG_OFF = "logOff";
    public static final String PIN_ENTERED = "pinEntered";
    public static final String TICK_BUTTON_COLOR_CONTROLLER = "tickButtonColorController";
    public static final String INSTRUMENT_EVENT_MANAGER = "instrumentEventManager";
    public static final String INSTRUMENT_TRADABILITY_STATE_MANAGER = "instrumentTradabilityStateManager";
    public static final String LOT_AMOUNT_UNITS_CONTROLLER = "lotAmountUnitsController";
    public static final String MARKET_STATE_CONTROLLER = "marketStateController";
    public static final String MARKET_STATE_AWT_MANAGER = "marketStateAWTManager";
    public static final String INSTRUMENT_TICK_MANAGER = "instrumentTickManager";
    public static final String CONDITIONAL_ORDER_WIDGET_STATE_CONTROLLER = "conditionalOrderWidgetStateController";
    public static final String WIDGET_EVENT_MANAGER = "widgetEventManager";
    public static final String WIDGET_GROUPING_EVENT_MANAGER = "widgetGroupingEventManager";
    public static final String NEWS_SUBSCRIBE_MANAGER = "newsSubscribeManager";
    public static final String WEBINAR_MANAGER = "webinarManager";
    public static final String FXSPIDER_NEWS_MANAGER = "fxspiderNewsManager";
    public static final String ORDER_NOTIFICATION_MANAGER = "orderNotificationManager";
    public static final String NOTIFICATIONS_TRAY_WINDOW_MANAGER = "notificationsTrayWindowManager";
    public static final String WIKI_DOCUMENTS_SERVICE = "wikiDocumentsService";
    public static final String CHART_TEMPLATE_SETTINGS_STORAGE = "chartTemplateSettingsStorage";

    /** Trading environment of this run ("DEMO", "LIVE", "CONTEST" or "STRATEGY_CONTEST"), from -Djnlp.client.mode. */
    public static final String CLIENT_MODE = System.getProperty("jnlp.client.mode", "DEMO");

    /** Client of the authorisation server (service tokens for reports, chat and linked pages). */
    public static final AuthorizationClient AUTHORIZATION_CLIENT = AuthorizationClient.getInstance();

    /** White labels of this run, from -Djnlp.wlabel.kakaku, -Djnlp.wlabel.fxdd and -Djnlp.platform.eu. */
    public static final boolean IS_KAKAKU_LABEL = Boolean.getBoolean("jnlp.wlabel.kakaku");
    public static final boolean IS_FXDD_LABEL = Boolean.getBoolean("jnlp.wlabel.fxdd");
    public static final boolean IS_EU_PLATFORM = Boolean.getBoolean("jnlp.platform.eu");

    /** Shared; callers synchronize on it. */
    public static final DateFormat PLATFORM_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Events published with the ordered flag share this lane and run one after another. */
    private static final String ORDERED_LANE = "orderedAppActionEvents";

    private static final GreedContext INSTANCE = new GreedContext();

    private static final OrderedThreadPoolExecutor EVENT_EXECUTOR = new OrderedThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
        new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AppActionEvent-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });

    private GreedContext() {
    }

    /** The source of events that the platform itself raises. */
    public static GreedContext getInstance() {
        return INSTANCE;
    }

    // ---- properties and flags

    /** The platform properties that the start puts under PROPERTIES; empty when none are set. */
    public static Properties getGreedProperties() {
        Properties properties = (Properties) get(PROPERTIES);
        return properties == null ? new Properties() : properties;
    }

    public static Object getProperty(String key) {
        return getGreedProperties().get(key);
    }

    public static String getStringProperty(String key) {
        Object value = getProperty(key);
        return value == null ? null : value.toString();
    }

    /** 0 when the property is missing or not a number. */
    public static int getIntProperty(String key) {
        String value = getStringProperty(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the property is set to a non-blank value. */
    public static boolean isPropertyAvailable(String key) {
        String value = getStringProperty(key);
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isLive() {
        return "LIVE".equalsIgnoreCase(CLIENT_MODE);
    }

    public static boolean isDemo() {
        return "DEMO".equalsIgnoreCase(CLIENT_MODE);
    }

    /** A trading contest account: smaller amounts are allowed. */
    public static boolean isContest() {
        return "CONTEST".equalsIgnoreCase(CLIENT_MODE);
    }

    /** A strategy contest account. */
    public static boolean isStrategyContest() {
        return "STRATEGY_CONTEST".equalsIgnoreCase(CLIENT_MODE);
    }

    /** A read-only session (platform property "read.only"): it may watch but not trade or change settings. */
    public static boolean isReadOnly() {
        return Boolean.parseBoolean(getStringProperty("read.only"));
    }

    /**
     * The unread count is drawn as a badge on the window icon unless the platform property
     * "show.windows.badge" is "false".
     */
    public static boolean isShowWindowsBadge() {
        return !"false".equalsIgnoreCase(getStringProperty("show.windows.badge"));
    }

    /** The server's time of the session in milliseconds; null before the start registers it. */
    public static Long getServerTime() {
        return (Long) get(SERVER_TIME);
    }

    /** Fine logging is asked for with the platform property "fine.logging". */
    public static boolean isFineLogging() {
        return Boolean.parseBoolean(getStringProperty("fine.logging"));
    }

    /** The server's time when the start has registered it, else this machine's clock. */
    public static long getPlatformTime() {
        Long serverTime = getServerTime();
        return serverTime == null ? System.currentTimeMillis() : serverTime;
    }

    public static boolean isDeliverableXAU() {
        return Boolean.parseBoolean(getStringProperty("deliverable.xau"));
    }

    public static boolean isGlobal() {
        return Boolean.parseBoolean(getStringProperty("global"));
    }

    public static boolean isGlobalExtended() {
        return Boolean.parseBoolean(getStringProperty("global.extended"));
    }

    public static boolean isPlaceBidOfferHidden() {
        return Boolean.parseBoolean(getStringProperty("place.bid.offer.hidden"));
    }

    public static boolean hasSpreadMarkup() {
        return Boolean.parseBoolean(getStringProperty("spread.markup"));
    }

    public static boolean hasPhoneTrading() {
        return Boolean.parseBoolean(getStringProperty("phone.trading"));
    }

    public static boolean isHideReports() {
        return Boolean.parseBoolean(getStringProperty("hide.reports"));
    }

    public static boolean isRunFromSWFX() {
        return Boolean.parseBoolean(getStringProperty("run.from.swfx"));
    }

    public static boolean isJStoreEnabled() {
        return Boolean.parseBoolean(getStringProperty("jstore.enabled"));
    }

    public static boolean isMyJStoreEnabled() {
        return Boolean.parseBoolean(getStringProperty("my.jstore.enabled"));
    }

    public static boolean showVJFStrategyExamples() {
        return Boolean.parseBoolean(getStringProperty("vjf.strategy.examples"));
    }

    public static boolean isShowWebinarNotification() {
        return Boolean.parseBoolean(getStringProperty("show.webinar.notification"));
    }

    public static boolean isActivityLoggingEnabled() {
        return Boolean.parseBoolean(getStringProperty("activity.logging"));
    }

    /** The platform property "remember.me.environments" lists the environments, comma-separated. */
    public static boolean isRememberMeSupported(String environment) {
        String environments = getStringProperty("remember.me.environments");
        if (environment == null || environments == null) {
            return false;
        }
        for (String supported : environments.split(",")) {
            if (supported.trim().equalsIgnoreCase(environment)) {
                return true;
            }
        }
        return false;
    }

    /** A snapshot build of the platform. */
    public static boolean isSnapshotVersion() {
        return CLIENT_VERSION.endsWith("SNAPSHOT");
    }

    /** The platform property "default.instrument", else EUR/USD. */
    public static Instrument getDefaultInstrument() {
        String name = getStringProperty("default.instrument");
        Instrument instrument = name == null ? null : Instrument.fromString(name);
        return instrument == null ? Instrument.EURUSD : instrument;
    }

    // ---- session

    public static String getAccountName() {
        return (String) getConfig(ACCOUNT_NAME);
    }

    /** The user properties of the strategy server (JSS); null before it has sent them. */
    public static String getUserProperty(String key) {
        Properties properties = (Properties) get(USER_PROPERTIES);
        return properties == null ? null : properties.getProperty(key);
    }

    public static void setUserProperties(Properties properties) {
        put(USER_PROPERTIES, properties);
    }

    /** Names of the instruments the account may use; empty until the start registers them. */
    @SuppressWarnings("unchecked")
    public static Set<String> getSupportedInstrument() {
        Set<String> instruments = (Set<String>) get(SUPPORTED_INSTRUMENTS);
        return instruments == null ? Collections.<String>emptySet() : instruments;
    }

    public static String getBestApiHost() {
        return (String) get(BEST_API_HOST);
    }

    public static boolean isLogOff() {
        return Boolean.TRUE.equals(get(LOG_OFF));
    }

    public static boolean isPinEntered() {
        return Boolean.TRUE.equals(get(PIN_ENTERED));
    }

    // ---- services that the start registers

    public static ILoginDialogController getLoginDialogController() {
        return (ILoginDialogController) get(LOGIN_DIALOG_CONTROLLER);
    }

    public static final String PLATFORM_AUTHORIZATION_CONTROLLER = "platformAuthorizationController";

    /** The registered sign-in controller, else the login dialog controller when it is one; null before. */
    public static IPlatformAuthorizationController getPlatformAuthorizationController() {
        Object controller = get(PLATFORM_AUTHORIZATION_CONTROLLER);
        if (controller == null && getLoginDialogController() instanceof IPlatformAuthorizationController) {
            controller = getLoginDialogController();
        }
        return (IPlatformAuthorizationController) controller;
    }

    public static MarketView getMarketView() {
        return (MarketView) get(MARKET_VIEW);
    }

    public static ITickButtonColorController getTickButtonColorController() {
        return (ITickButtonColorController) get(TICK_BUTTON_COLOR_CONTROLLER);
    }

    public static IInstrumentEventManager getInstrumentEventManager() {
        return (IInstrumentEventManager) get(INSTRUMENT_EVENT_MANAGER);
    }

    public static IInstrumentTradabilityStateManager getInstrumentTradabilityStateManager() {
        return (IInstrumentTradabilityStateManager) get(INSTRUMENT_TRADABILITY_STATE_MANAGER);
    }

    public static ILotAmountUnitsController getLotAmountUnitsController() {
        return (ILotAmountUnitsController) get(LOT_AMOUNT_UNITS_CONTROLLER);
    }

    public static IMarketStateController getMarketStateController() {
        return (IMarketStateController) get(MARKET_STATE_CONTROLLER);
    }

    /** The market states of the market state controller, on the event dispatch thread; made on first use. */
    public static synchronized IMarketStateManager getMarketStateAWTManager() {
        IMarketStateManager manager = (IMarketStateManager) get(MARKET_STATE_AWT_MANAGER);
        if (manager == null) {
            manager = new MarketStateAWTManager(getMarketStateController());
            put(MARKET_STATE_AWT_MANAGER, manager);
        }
        return manager;
    }

    /** The feed's ticks per instrument, on the event dispatch thread; made on first use. */
    public static synchronized IInstrumentTickManager getInstrumentTickManager() {
        IInstrumentTickManager manager = (IInstrumentTickManager) get(INSTRUMENT_TICK_MANAGER);
        if (manager == null) {
            manager = new InstrumentTickManager(FeedDataProvider.getDefaultInstance());
            put(INSTRUMENT_TICK_MANAGER, manager);
        }
        return manager;
    }

    /** The account statement, which hands the account messages on on the event dispatch thread; made on first use. */
    public static synchronized AccountStatement getAccountInfoMessageAWTManager() {
        AccountStatement accountStatement = (AccountStatement) get(ACCOUNT_STATEMENT);
        if (accountStatement == null) {
            accountStatement = new AccountStatement();
            put(ACCOUNT_STATEMENT, accountStatement);
        }
        return accountStatement;
    }

    public static IConditionalOrderWidgetStateController getConditionalOrderWidgetStateController() {
        return (IConditionalOrderWidgetStateController) get(CONDITIONAL_ORDER_WIDGET_STATE_CONTROLLER);
    }

    /** Links the grouped widgets; made on first use. */
    public static synchronized WidgetGroupingEventManager getWidgetGroupingEventManager() {
        WidgetGroupingEventManager manager = (WidgetGroupingEventManager) get(WIDGET_GROUPING_EVENT_MANAGER);
        if (manager == null) {
            manager = new WidgetGroupingEventManager();
            put(WIDGET_GROUPING_EVENT_MANAGER, manager);
        }
        return manager;
    }

    public static IWidgetEventManager getWidgetEventManager() {
        return (IWidgetEventManager) get(WIDGET_EVENT_MANAGER);
    }

    /** The tabs and menus of the window for running plugins; null while the window is not built. */
    public static IPluginUserInterface getPluginUserInterface() {
        return (IPluginUserInterface) get(PLUGIN_USER_INTERFACE);
    }

    /** The one workspace tree of the platform, made on first use. */
    public static synchronized WorkspaceJTree getWorkspaceJTree() {
        WorkspaceJTree tree =
                (WorkspaceJTree) get(WORKSPACE_JTREE);
        if (tree == null) {
            tree = new WorkspaceJTree();
            put(WORKSPACE_JTREE, tree);
        }
        return tree;
    }

    public static INewsSubscribeManager getNewsSubscribeManager() {
        return (INewsSubscribeManager) get(NEWS_SUBSCRIBE_MANAGER);
    }

    public static IWebinarManager getWebinarManager() {
        return (IWebinarManager) get(WEBINAR_MANAGER);
    }

    public static IFxSpiderNewsManager getFxspiderNewsManager() {
        return (IFxSpiderNewsManager) get(FXSPIDER_NEWS_MANAGER);
    }

    public static IOrderNotificationsManager getOrderNotificationManager() {
        return (IOrderNotificationsManager) get(ORDER_NOTIFICATION_MANAGER);
    }

    /** The tray cards' window manager; made on first use. */
    public static synchronized NotificationsTrayWindowManager getNotificationsTrayWindowManager() {
        NotificationsTrayWindowManager manager = (NotificationsTrayWindowManager) get(NOTIFICATIONS_TRAY_WINDOW_MANAGER);
        if (manager == null) {
            manager = new NotificationsTrayWindowManager();
            put(NOTIFICATIONS_TRAY_WINDOW_MANAGER, manager);
        }
        return manager;
    }

    public static IWikiDocumentsService getWikiDocumentsService() {
        return (IWikiDocumentsService) get(WIKI_DOCUMENTS_SERVICE);
    }

    public static IChartTemplateSettingsStorage getChartTemplateSettingsStorage() {
        return (IChartTemplateSettingsStorage) get(CHART_TEMPLATE_SETTINGS_STORAGE);
    }

    /** The activity log of the remote log that the start hands to PlatformServiceProvider; null before. */
    public static IRemoteActLog getRemoteActLog() {
        IRemoteLog remoteLog = PlatformServiceProvider.getInstance().getRemoteLog();
        return remoteLog == null ? null : remoteLog.getRemoteActLog();
    }

    // ---- transport

    public static final String PLATFORM_TRANSPORT_BEAN = "platformTransportBean";

    /** The transport client and listener pair that TransportInitializer set last; null before. */
    public static PlatformTransportBean getPlatformTransportBean() {
        return (PlatformTransportBean) get(PLATFORM_TRANSPORT_BEAN);
    }

    public static void setPlatformTransportBean(PlatformTransportBean platformTransportBean) {
        put(PLATFORM_TRANSPORT_BEAN, platformTransportBean);
    }

    /** The current transport client, for the caller named (logged); null before the first is made. */
    public static GreedTransportClient getGreedTransportClient(Object caller) {
        PlatformTransportBean bean = getPlatformTransportBean();
        GreedTransportClient client = (GreedTransportClient) get(TRANSPORT_CLIENT);
        if (client == null && bean != null) {
            client = bean.getTransportClient();
        }
        LoggerFactory.getLogger(GreedContext.class).debug("Transport client {} for {}", client, caller);
        return client;
    }

    // ---- main window

    public static final String FRAMES_CONTROLLER = "framesController";
    public static final String WIDGET_SELECTION_LISTENER = "widgetSelectionListener";

    /** The controller of the docked and undocked widgets of the main window; set by the start. */
    public static IFramesController getFramesController() {
        return (IFramesController) get(FRAMES_CONTROLLER);
    }

    public static void setFramesController(IFramesController framesController) {
        put(FRAMES_CONTROLLER, framesController);
    }

    public static WidgetSelectionListener getWidgetSelectionListener() {
        return (WidgetSelectionListener) get(WIDGET_SELECTION_LISTENER);
    }

    public static void setWidgetSelectionListener(WidgetSelectionListener widgetSelectionListener) {
        put(WIDGET_SELECTION_LISTENER, widgetSelectionListener);
    }

    // ---- events

    public static void publishEvent(AppActionEvent event) {
        publishEvent(event, false);
    }

    /**
     * Runs the event's steps off the calling thread: updateGuiBefore (Event Dispatch Thread),
     * doAction, updateGuiAfter (Event Dispatch Thread). Events of one class run in the order they
     * were published; with ordered set, all such events share one lane.
     */
    public static void publishEvent(AppActionEvent event, boolean ordered) {
        EVENT_EXECUTOR.execute(createTask(event, ordered ? ORDERED_LANE : null));
    }

    /** Publishes the event and waits until all of its steps have run. */
    public static void publishEventCompletelySync(AppActionEvent event, long timeoutMillis)
        throws InterruptedException, ExecutionException, TimeoutException {
        EventTask task = createTask(event, null);
        EVENT_EXECUTOR.execute(task);
        task.get(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static EventTask createTask(final AppActionEvent event, Object lane) {
        IEventSubscriber<AppActionEvent> steps = new EventAdapter<AppActionEvent>(event.isRunUpdateGuiBefore(), true,
            event.isRunUpdateGuiAfter(), true) {
            @Override
            public void updateGuiBefore(AppActionEvent e) {
                e.updateGuiBefore();
            }

            @Override
            public void onEvent(AppActionEvent e) {
                e.doAction();
            }

            @Override
            public void updateGuiAfter(AppActionEvent e) {
                e.updateGuiAfter();
            }
        };
        OrderedEventPublisher<AppActionEvent> publisher = new OrderedEventPublisher<>(Collections.singletonList(steps), event);
        return new EventTask(publisher, lane == null ? publisher.getOrderKey() : lane);
    }

    private static final class EventTask extends FutureTask<Void> implements OrderedThreadPoolExecutor.OrderedRunnable {
        private final Object orderKey;

        EventTask(Runnable publisher, Object orderKey) {
            super(publisher, null);
            this.orderKey = orderKey;
        }

        @Override
        public Object getOrderKey() {
            return orderKey;
        }
    }
}
