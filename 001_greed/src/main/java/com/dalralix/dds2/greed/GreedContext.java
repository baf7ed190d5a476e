package com.dalralix.dds2.greed;

import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.gui.core.EventAdapter;
import com.dalralix.dds2.greed.gui.core.IEventSubscriber;
import com.dalralix.dds2.greed.gui.core.OrderedEventPublisher;
import com.dalralix.dds4.common.orderedExecutor.OrderedThreadPoolExecutor;
import com.dalralix.login.controller.ILoginDialogController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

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
    public static final String WLABEL_PLATFORM_NAME_KEY = "wlabel.platform.name";
    public static final String LOGIN_DIALOG_CONTROLLER = "loginDialogController";
    public static final String SERVER_TIME = "serverTime";

    /** Trading environment of this run ("DEMO", "LIVE", "CONTEST" or "STRATEGY_CONTEST"), from -Djnlp.client.mode. */
    public static final String CLIENT_MODE = System.getProperty("jnlp.client.mode", "DEMO");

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

    // ---- services that the start registers

    public static ILoginDialogController getLoginDialogController() {
        return (ILoginDialogController) get(LOGIN_DIALOG_CONTROLLER);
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
