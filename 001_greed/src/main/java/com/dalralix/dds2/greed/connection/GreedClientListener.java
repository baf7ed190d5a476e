/*
 * Reacts to the transport client's callbacks through one shared instance. authorized starts a
 * watchdog for the first account message, marks feed and GUI online, and hands startSession to a
 * single daemon timer thread; that thread waits for the market view, then sets up the feed
 * listener, remote log and instrument subscriptions. feedbackMessageReceived sorts server messages
 * by type into models and published actions. The first account message cancels the watchdog; if
 * the watchdog fires instead, it pings the API and asks for a disconnect. disconnected cancels the
 * watchdog and, for a lost connection, notifies and starts two-second reconnect attempts on the
 * same timer.
 */
package com.dalralix.dds2.greed.connection;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.AuthorizationServerResponse;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AccountHashCheckAction;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.actions.DisclaimersUpdatedAction;
import com.dalralix.dds2.greed.actions.PersonalHtmlNotificationAction;
import com.dalralix.dds2.greed.actions.PersonalNotificationAction;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.SyncOrdersAction;
import com.dalralix.dds2.greed.actions.UpdateAvailableInstrumentsAction;
import com.dalralix.dds2.greed.actions.connections.AuthFailedAction;
import com.dalralix.dds2.greed.actions.connections.DisconnectAction;
import com.dalralix.dds2.greed.actions.connections.ReconnectInfoAction;
import com.dalralix.dds2.greed.actions.news.NewsServices;
import com.dalralix.dds2.greed.actions.news.ProcessNewsStoryMessageActionEvent;
import com.dalralix.dds2.greed.actions.news.calendar.NewsCommandProcessAction;
import com.dalralix.dds2.greed.actions.orders.OrderResponseTimeMgr;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.jss.ClientJssEventsListener;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.order.notification.IOrderNotificationsManager;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.remotelog.AlsTranslationKeys;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.NotificationMessageUtils;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.PingStatisticsSendingMonitor;
import com.dalralix.dds2.greed.util.RemoteLogFactory;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.api.PersonalHtmlNotificationMessage;
import com.dalralix.dds3.transport.msg.authorization.PersonalNotificationMessage;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.news.NewsCommandMessage;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.ITransportClient;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.PingResponseMessage;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the trading server's pushes into the platform's actions and models: account, orders,
 * quotes, tradability, notices and news; marks the session online or offline and reconnects a
 * lost session while auto-reconnect is on.
 */
public class GreedClientListener implements ClientListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GreedClientListener.class);

    /**
     * The only instance, since the constructor is private, so every callback shares one timer and
     * one set of flags.
     */
    private static final GreedClientListener INSTANCE = new GreedClientListener();
    /**
     * One listener for all sessions, added to the feed's strategy-server manager on each session
     * start.
     */
    private static final ClientJssEventsListener JSS_EVENTS_LISTENER = new ClientJssEventsListener();

    /** How long the first account message may take after authorization. */
    private static final long ACCOUNT_INFO_INIT_TIMEOUT = 20000L;
    /** The wait before each attempt to connect a lost session again. */
    private static final long RECONNECT_DELAY = 2000L;
    /** Seconds between two sendings of the activity log. */
    private static final int REMOTE_LOG_INTERVAL = 10;
    private static final String TRADE_LOG_URL_SUFFIX = "/trade";
    /** How long the session start waits for the services of the platform's start. */
    private static final long SERVICES_TIMEOUT = 30000L;
    /** The API ping done when the first account message is late. */
    private static final long API_PING_TIMEOUT = 10000L;

    /**
     * Runs the watchdog, startSession and reconnect attempts one after another. A task that falls
     * due while startSession still waits for the market view runs only when that wait ends. The
     * thread is a daemon, so it never keeps the process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Transport client listener");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile because it is set from other threads and read by reconnect attempts on the timer
     * thread.
     */
    private volatile boolean autoReconnect = true;
    /**
     * Starts true, so a connection lost before any requested disconnect is reconnected; while it
     * is false, reconnect attempts do nothing.
     */
    private volatile boolean disconnectDone = true;
    /** The market view of the start whose services the instrument manager was set up with. */
    private volatile MarketView initializedMarketView;
    /**
     * The pending timeout of the latest authorization; the init account message or any disconnect
     * cancels it.
     */
    private volatile ScheduledFuture<?> accountInfoWatchdog;
    /**
     * Null until set; ping answers that arrive meanwhile are dropped.
     */
    private volatile PingHelper pingHelper;

    private GreedClientListener() {
    }

    public static GreedClientListener getInstance() {
        return INSTANCE;
    }

    /** While on, a session lost by the server is connected again. */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /** Cleared while a disconnect is under way; set again once the session is closed. */
    public void setDisconnectDone(boolean disconnectDone) {
        this.disconnectDone = disconnectDone;
    }

    /** The API ping that the server's ping answers go to. */
    public void setPingHelper(PingHelper pingHelper) {
        this.pingHelper = pingHelper;
    }

    @Override
    public void authorized(ITransportClient client) {
        LOGGER.info("Transport client authorized");
        // Counts from authorization: unless AccountInfoMessageInit or a disconnect cancels it
        // within 20000 ms, accountInfoInitMissing runs on the timer.
        accountInfoWatchdog = timer.schedule(this::accountInfoInitMissing, ACCOUNT_INFO_INIT_TIMEOUT, TimeUnit.MILLISECONDS);

        FeedDataProvider feedDataProvider = (FeedDataProvider) GreedContext.get(GreedContext.FEED_DATA_PROVIDER);
        // May still be absent on the first session; startSession then puts the default provider in
        // place.
        if (feedDataProvider != null) {
            feedDataProvider.connected();
        }
        setConnectStatus(ConnectStatus.ONLINE);
        // Runs on the timer rather than here, since it may wait up to 30 s for the market view.
        timer.execute(this::startSession);
        // the news managers, and what they were subscribed to before a reconnection
        NewsServices.start();
    }

    /**
     * Once the start has registered its services: the instrument manager is set up on the first
     * session, and the subscriptions (the held ones and the stored ones) are sent to the server,
     * which keeps none of a former session.
     */
    private void startSession() {
        // Polls every 100 ms against a fixed deadline: starting at 1000 ms it gives up at 31000.
        // After the deadline it goes on even with no market view.
        long end = System.currentTimeMillis() + SERVICES_TIMEOUT;
        while (GreedContext.getMarketView() == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interrupt abandons the whole session start.
                return;
            }
        }
        // Only fills a gap, so a provider put in place earlier is kept.
        if (GreedContext.get(GreedContext.FEED_DATA_PROVIDER) == null) {
            GreedContext.put(GreedContext.FEED_DATA_PROVIDER, FeedDataProvider.getDefaultInstance());
        }
        // the notices of the strategy server
        ((FeedDataProvider) GreedContext.get(GreedContext.FEED_DATA_PROVIDER)).getJssManager().addJssEventsListener(JSS_EVENTS_LISTENER);
        // the remote log of the session, when the platform properties name its server
        if (PlatformServiceProvider.getInstance().getRemoteLog() == null && GreedContext.isPropertyAvailable("services1.url")) {
            // Created only while the provider holds no log, so later sessions keep sending through
            // the first one.
            IRemoteLog remoteLog = RemoteLogFactory.createLog(REMOTE_LOG_INTERVAL, TRADE_LOG_URL_SUFFIX);
            PlatformServiceProvider.getInstance().setRemoteLog(remoteLog);
            remoteLog.getRemoteDevLog().setServiceUrl(GreedContext.getStringProperty("alslog.url"));
            remoteLog.getRemoteDevLog().startSendingThread();
        }
        PingStatisticsSendingMonitor.getInstance().initilaize();
        IInstrumentManager instrumentManager = InstrumentSubscriptionUtils.getInstrumentManager();
        // Without a manager, neither its setup nor the resubscription below happens for this
        // session.
        if (instrumentManager == null) {
            return;
        }
        final ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // once for the services of each start
        if (initializedMarketView != GreedContext.getMarketView()) {
            initializedMarketView = GreedContext.getMarketView();
            InstrumentSubscriptionUtils.initInstrumentManager();
            IInstrumentEventManager eventManager = GreedContext.getInstrumentEventManager();
            if (eventManager != null && settingsStorage != null) {
                // the selection is kept for the next start
                eventManager.subscribe(event -> settingsStorage.saveLastSelectedInstrument(event.getInstrument().getName()));
            }
        }
        // Passes the manager's own subscribed set back to it, so what it held before is sent to
        // the new session.
        instrumentManager.addToSubscribed(instrumentManager.getSubscribedInstruments(), false);
        if (settingsStorage != null) {
            // The stored subscriptions are restored only when a settings storage exists.
            InstrumentSubscriptionUtils.subscribeOnRestoredInstruments();
        }
    }

    /**
     * Three cases by cause. A null cause is a requested close. A SecurityException is a refused
     * login, which is never retried. Anything else is a lost connection, which is announced and
     * reconnected.
     */
    @Override
    public void disconnected(ITransportClient client, Throwable cause) {
        // Done first in every case, so a closed session is never ended again by its own timeout.
        cancelAccountInfoWatchdog();
        if (cause == null) {
            LOGGER.info("Transport client disconnected");
            // Marks the requested close complete; reconnect attempts check this flag, and none is
            // scheduled from here.
            disconnectDone = true;
            return;
        }
        if (cause instanceof SecurityException) {
            LOGGER.warn("Authorization refused: " + cause.getMessage());
            // The failure reaches the login dialog only when a controller exists; either way no
            // reconnect is scheduled.
            if (GreedContext.getLoginDialogController() != null) {
                GreedContext.publishEvent(new AuthFailedAction(new AuthorizationServerResponse(
                    AuthorizationClient.AuthorizationServerResponseCode.AUTHENTICATION_FAILED, cause.getMessage())));
            }
            return;
        }
        LOGGER.warn("Connection lost: " + cause.getMessage());
        NotificationUtils.postConnectMessage(this, AlsTranslationKeys.Connection.DISCONNECTED.getPlainMessage(), false,
            RemoteLogMessageType.CONNECTION, AlsMessageFactory.create(RemoteLogMessageType.CONNECTION, AlsTranslationKeys.Connection.DISCONNECTED));
        // With a GUI, the reconnect info action is published; without one, the feed is told of the
        // loss directly.
        if (GreedContext.get(GreedContext.CLIENT_GUI) != null) {
            GreedContext.publishEvent(new ReconnectInfoAction(this));
        } else {
            FeedDataProvider feedDataProvider = (FeedDataProvider) GreedContext.get(GreedContext.FEED_DATA_PROVIDER);
            if (feedDataProvider != null) {
                feedDataProvider.disconnected();
            }
        }
        scheduleReconnect();
    }

    /**
     * Each attempt runs 2000 ms after the previous one ended, and reschedules itself only if
     * connect() left the client neither online nor terminated. Three failed connects thus mean
     * attempts at about 2, 4 and 6 s, each later by the connect times before it. The conditions
     * are read when an attempt runs, so switching auto-reconnect off, clearing disconnectDone or
     * coming online another way ends the chain.
     */
    private void scheduleReconnect() {
        timer.schedule(() -> {
            GreedTransportClient transportClient = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
            if (!autoReconnect || !disconnectDone || transportClient == null || transportClient.isTerminated()
                || transportClient.isOnline()) {
                return;
            }
            LOGGER.info("Reconnecting the transport client");
            transportClient.connect();
            if (!transportClient.isOnline() && !transportClient.isTerminated()) {
                scheduleReconnect();
            }
        }, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
        // A RuntimeException from any handler is logged with the message's class name, so it never
        // leaves this callback.
        try {
            if (message instanceof CurrencyMarket) {
                onCurrencyMarket((CurrencyMarket) message);
            } else if (message instanceof AccountInfoMessage) {
                onAccountInfo((AccountInfoMessage) message);
            } else if (message instanceof PackedAccountInfoMessage) {
                // the snapshot is taken in before the order updates that follow it
                publishInOrder(new SyncOrdersAction(this, (PackedAccountInfoMessage) message));
            } else if (message instanceof OrderGroupMessage) {
                OrderGroupMessage orderGroup = (OrderGroupMessage) message;
                // The response time is registered and the last position update stamped before the
                // provider applies the group.
                OrderResponseTimeMgr.getInstance().regIncomingMsg(orderGroup);
                OrderHashUtils.setLastPositionOrderUpdateTime();
                OrdersProvider.getInstance().updateOrderGroup(orderGroup);
            } else if (message instanceof NotificationMessage) {
                onNotification((NotificationMessage) message);
            } else if (message instanceof InstrumentStatusUpdateMessage) {
                InstrumentStatusUpdateMessage status = (InstrumentStatusUpdateMessage) message;
                MarketView marketView = GreedContext.getMarketView();
                if (marketView != null) {
                    marketView.onInstrumentState(status);
                }
                IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
                if (tradabilityStateManager != null) {
                    // The market view takes the state on the receiving thread; only the
                    // tradability listeners are moved to the Swing event thread.
                    SwingUtilities.invokeLater(() -> tradabilityStateManager.fireTradabilityChanged(status));
                }
            } else if (message instanceof PingResponseMessage) {
                // Read once into a local, so a concurrent setPingHelper cannot swap it between the
                // null check and the call.
                PingHelper helper = pingHelper;
                if (helper != null) {
                    helper.setPingResult((PingResponseMessage) message);
                }
            } else if (message instanceof PersonalNotificationMessage) {
                GreedContext.publishEvent(new PersonalNotificationAction(this, (PersonalNotificationMessage) message));
            } else if (message instanceof PersonalHtmlNotificationMessage) {
                GreedContext.publishEvent(new PersonalHtmlNotificationAction(this, (PersonalHtmlNotificationMessage) message));
            } else if (message instanceof NewsStoryMessage) {
                GreedContext.publishEvent(new ProcessNewsStoryMessageActionEvent(this, (NewsStoryMessage) message));
            } else if (message instanceof NewsCommandMessage) {
                GreedContext.publishEvent(new NewsCommandProcessAction(this, (NewsCommandMessage) message));
            } else {
                // Other types are only logged, at debug level.
                LOGGER.debug("Message not handled: {}", message);
            }
        } catch (RuntimeException e) {
            LOGGER.error("Cannot handle " + message.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /** Runs the event to its end before the next server message is handled. */
    private void publishInOrder(AppActionEvent event) {
        try {
            // Blocks the receiving thread for up to 20000 ms, the same limit as the watchdog. An
            // interrupt sets the thread's flag again. A failure or timeout is logged, so message
            // handling goes on.
            GreedContext.publishEventCompletelySync(event, ACCOUNT_INFO_INIT_TIMEOUT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {
            LOGGER.error("Cannot handle " + event.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    private void onCurrencyMarket(CurrencyMarket market) {
        MarketView marketView = GreedContext.getMarketView();
        // Market states that arrive before the market view exists are dropped.
        if (marketView == null) {
            return;
        }
        CurrencyMarketWrapper wrapper = marketView.onMarketState(market);
        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        if (marketStateController != null) {
            // its listeners are the order screens, which read and set their fields on the event thread
            SwingUtilities.invokeLater(() -> marketStateController.fireMarketState(wrapper));
        }
    }

    private void onAccountInfo(AccountInfoMessage accountInfo) {
        // Only the init message ends the watchdog; later updates do not.
        if (accountInfo instanceof AccountInfoMessageInit) {
            cancelAccountInfoWatchdog();
        }
        AccountStatement accountStatement = GreedContext.getAccountInfoMessageAWTManager();
        // Every account message, init or later, updates the statement.
        accountStatement.onAccountInfo(accountInfo);
        if (accountInfo instanceof AccountInfoMessageInit) {
            // the server's disclaimers and the answers given so far, in place before the orders snapshot is checked
            publishInOrder(new DisclaimersUpdatedAction(this, ((AccountInfoMessageInit) accountInfo).getDisclaimers()));
            // the account's platform properties: which instruments need a disclaimer
            GreedContext.publishEvent(new UpdateAvailableInstrumentsAction(this));
        }
        // The hash check applies to later updates only, and only with a GUI.
        if (!(accountInfo instanceof AccountInfoMessageInit) && GreedContext.get(GreedContext.CLIENT_GUI) != null) {
            GreedContext.publishEvent(new AccountHashCheckAction(accountInfo));
        }
    }

    private void onNotification(NotificationMessage notificationMessage) {
        OrderResponseTimeMgr.getInstance().regIncomingMsg(notificationMessage);
        // Converted once; the same Notification goes to the message action and to the
        // notifications manager.
        Notification notification = NotificationMessageUtils.convert(notificationMessage);
        GreedContext.publishEvent(new PostMessageAction(this, notification));
        IOrderNotificationsManager orderNotificationsManager = GreedContext.getOrderNotificationManager();
        // Without a notifications manager, only the message action is published.
        if (orderNotificationsManager != null) {
            orderNotificationsManager.notificationReceived(notificationMessage, notification);
        }
    }

    /** The first account message did not come in time: the server's latency is measured, then the session ends and the login dialog shows why. */
    private void accountInfoInitMissing() {
        LOGGER.error("Timeout (" + ACCOUNT_INFO_INIT_TIMEOUT + "ms) of AccountInfoMessageInit.");
        // A new helper replaces the current one, so the server's ping answers now go to this
        // measurement.
        PingHelper helper = new PingHelper(API_PING_TIMEOUT);
        setPingHelper(helper);
        helper.doAPIPing();
        // Without a login dialog controller, no disconnect is asked for and the session stays
        // open.
        if (GreedContext.getLoginDialogController() != null) {
            GreedContext.publishEvent(new DisconnectAction(this, DisconnectAction.DisconnectActionType.NO_ACCOUNTINFOMESSAGE));
        }
    }

    private void cancelAccountInfoWatchdog() {
        ScheduledFuture<?> watchdog = accountInfoWatchdog;
        if (watchdog != null) {
            // cancel(false) does not interrupt a check that is already running. The local copy of
            // the volatile field keeps the null check and the call on one object.
            watchdog.cancel(false);
        }
    }

    private static void setConnectStatus(final ConnectStatus connectStatus) {
        final ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        // Only with a GUI, and on the Swing event thread.
        if (gui != null) {
            SwingUtilities.invokeLater(() -> gui.setConnectStatus(connectStatus));
        }
    }
}
