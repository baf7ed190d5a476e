/*
 * Tests how the client reacts to traffic over a simulated transport: sign-in and account info, a
 * dropped session, pings, market and tradability updates, order reloads, logout, disconnects,
 * refused strategy runs and refused sign-ins. The class setup signs in and starts the transport
 * once. The current client is read from the shared context on every use, since relogin and
 * reconnection can put a new one there. Tests that need a window put one in the context and remove
 * it in finally. Tests that end or refuse the session reconnect through closeLoginDialog, so later
 * tests again find an online client.
 */
package com.dalralix.dds2.greed.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AccountHashCheckAction;
import com.dalralix.dds2.greed.actions.ApplicationLogOutEvent;
import com.dalralix.dds2.greed.actions.ReloginAction;
import com.dalralix.dds2.greed.actions.connections.DisconnectAction;
import com.dalralix.dds2.greed.actions.orders.OrderResponseTimeMgr;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.util.TransportInitializer;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscribeRequestMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.LoginForm;
import com.dalralix.transport.common.msg.strategy.StrategyRunRequestMessage;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SimTransport;

public class GreedClientListenerTest {

    @BeforeClass
    public static void connect() throws Exception {
        // Sign-in data accepted by the simulated server; an empty ticket is refused, as the last
        // test shows.
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "trader");
        CommonContext.setConfig(CommonContext.TICKET, "ticket-1");
        // without a main window: no hash checks of its (absent) tables
        GreedContext.put(GreedContext.CLIENT_GUI, null);
        // A market view left by an earlier setup is reused.
        if (GreedContext.getMarketView() == null) {
            GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
        }
        // Signs in and puts a new transport client in the context; this setup runs again after
        // each test that ends the session.
        new TransportInitializer().initialize(true);
    }

    /**
     * Read anew on each call, since reconnects and relogins replace the client in the context.
     */
    private static GreedTransportClient transport() {
        return (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
    }

    /**
     * The same polling as in the other tests, but for up to 20 s, enough to cover reconnects and
     * order reload delays.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void connectingGivesOnlineSessionAndAccountInfo() throws Exception {
        assertTrue(transport().isOnline());
        await(() -> GreedContext.get(GreedContext.ACCOUNT_STATEMENT) != null
            && ((AccountStatement) GreedContext.get(GreedContext.ACCOUNT_STATEMENT)).getLastAccountInitState() != null);
        AccountStatement statement = (AccountStatement) GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        // The simulated account is in USD with two decimal places.
        assertEquals("USD", statement.getLastAccountState().getCurrency());
        assertEquals(2, statement.getCurrencyPrecision());
    }

    @Test
    public void lostSessionIsShownOfflineAndConnectedAgain() throws Exception {
        // Localised texts of the two statuses, compared with what the status bar shows.
        String offline = LocalizationManager.getText(ConnectStatus.OFFLINE.getTextKey());
        String online = LocalizationManager.getText(ConnectStatus.ONLINE.getTextKey());
        ClientForm form = new ClientForm("");
        List<Object> shown = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // online, as the start leaves the window; the texts its status bar shows from then on
            form.setConnectStatus(ConnectStatus.ONLINE);
            form.getStatusBar().getComponent(0).addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));
        });
        // Put in the context only after its setup, so the transport's status changes reach this
        // window.
        GreedContext.put(GreedContext.CLIENT_GUI, form);
        try {
            GreedTransportClient before = transport();
            // Drops the simulated transport's connections, ending the session from the server
            // side.
            SimTransport.dropAll();
            await(() -> shown.contains(offline));
            // The same client object comes back online and the last text shown is online, so the
            // status went offline and then online again.
            await(() -> before.isOnline() && shown.get(shown.size() - 1).equals(online));
            // Reconnection reuses the client rather than terminating it.
            assertFalse(before.isTerminated());
        } finally {
            // Later tests run without a main window again.
            GreedContext.put(GreedContext.CLIENT_GUI, null);
        }
    }

    @Test
    public void pingIsAnsweredThroughTheListener() throws Exception {
        // 5000 ms is the ping timeout, which the elapsed-time check below compares against.
        PingHelper pingHelper = new PingHelper(5000L);
        // The listener hands ping answers to this helper.
        GreedClientListener.getInstance().setPingHelper(pingHelper);
        long start = System.currentTimeMillis();
        // doAPIPing returns once the ping is answered or times out, so completion is checked right
        // after it.
        pingHelper.doAPIPing();
        // answered: completed well before the timeout, with the time the answer took
        assertTrue(pingHelper.isPingCompleted());
        assertTrue(System.currentTimeMillis() - start < 5000L);
        assertTrue(pingHelper.getPingTime() > 0L);
    }

    @Test
    public void marketStatesAndTradabilityReachTheOrderScreensOnTheEventThread() throws Exception {
        // A fresh controller and manager, so only the listeners registered below are attached.
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        // where each call came from: M for a market state, T for a tradability, and whether on the event thread
        List<String> calls = new CopyOnWriteArrayList<>();
        GreedContext.getMarketStateController().addListener(state -> calls.add("M" + SwingUtilities.isEventDispatchThread()));
        GreedContext.getInstrumentTradabilityStateManager().subscribe(event -> calls.add("T" + SwingUtilities.isEventDispatchThread()));
        InstrumentSubscribeRequestMessage subscribe = new InstrumentSubscribeRequestMessage();
        subscribe.setSubscribe(true);
        subscribe.setInstruments(Collections.singleton("EUR/USD"));
        // Subscribing to EUR/USD makes the server send market states and tradability for it.
        transport().controlRequest(subscribe);
        await(() -> calls.contains("Mtrue") && calls.contains("Ttrue"));
        // No call so far came from outside the event thread.
        assertFalse(calls.contains("Mfalse") || calls.contains("Tfalse"));
    }

    /**
     * An opening market buy of 100,000 EUR/USD in a group tagged with the given external id, so
     * the group can be found among all orders.
     */
    private static OrderGroupMessage marketBuy(String externalSysId) {
        OrderMessageExt opening = new OrderMessageExt();
        opening.setDirection(OrderDirection.OPEN);
        opening.setSide(OrderSide.BUY);
        opening.setAmount(BigDecimal.valueOf(100000));
        opening.setInstrument("EUR/USD");
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument("EUR/USD");
        group.setExternalSysId(externalSysId);
        group.getOrders().add(opening);
        return group;
    }

    private static void buy(String externalSysId) throws Exception {
        transport().controlRequestAsync(marketBuy(externalSysId));
        // Waits until the tagged group's first order is filled and has a client price.
        await(() -> OrdersProvider.getInstance().getOrderGroups().stream().anyMatch(g -> externalSysId.equals(g.getExternalSysId())
            && g.getOrders().get(0).getState() == OrderState.FILLED && g.getOrders().get(0).getPriceClient() != null));
    }

    @Test
    public void accountHashMismatchReloadsTheOrders() throws Exception {
        buy("listener-test-2");
        // Syncing with an empty packed account info leaves the provider without the bought group,
        // as the next test checks, so finding the group again shows the orders were reloaded.
        OrdersProvider.getInstance().orderSynch(new PackedAccountInfoMessage());
        // no hash check within 2 s of an order update
        Thread.sleep(2100L);
        AccountInfoMessage info = new AccountInfoMessage();
        // A hash the test treats as not matching the account's, so the check asks for a reload.
        info.setAccountHash(12345);
        GreedContext.publishEvent(new AccountHashCheckAction(info));
        await(() -> OrdersProvider.getInstance().getOrderGroups().stream().anyMatch(g -> "listener-test-2".equals(g.getExternalSysId())));
    }

    @Test
    public void unansweredOrderReloadsTheOrdersAfterFiveSeconds() throws Exception {
        buy("listener-test-3");
        OrdersProvider.getInstance().orderSynch(new PackedAccountInfoMessage());
        // registered as sent, but never sent: no answer comes
        OrderResponseTimeMgr.getInstance().regOutgoingMsg(marketBuy("listener-test-lost"));
        // Less than the five seconds after which an unanswered order triggers a reload, so the
        // group must still be missing.
        Thread.sleep(4000L);
        assertFalse(OrdersProvider.getInstance().getOrderGroups().stream().anyMatch(g -> "listener-test-3".equals(g.getExternalSysId())));
        // Once the five seconds pass, the reload brings the group back.
        await(() -> OrdersProvider.getInstance().getOrderGroups().stream().anyMatch(g -> "listener-test-3".equals(g.getExternalSysId())));
    }

    /** The login dialog, as the start creates it; the window it opens is returned. */
    private static LoginForm loginDialog() {
        // Frames that existed before, so the newly opened login window can be told apart.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // Creating the controller opens the login window; the listener given to it does nothing
        // with the bean it receives.
        GreedContext.put(GreedContext.LOGIN_DIALOG_CONTROLLER, new LoginDialogController(bean -> { }));
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof LoginForm && !before.contains(frame)) {
                return (LoginForm) frame;
            }
        }
        // Reached when creating the controller opened no new LoginForm.
        throw new AssertionError("no login window");
    }

    /** The texts that the labels of a window show. */
    private static String shown(Container container) {
        StringBuilder texts = new StringBuilder();
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                texts.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof Container) {
                // Other containers are searched recursively, so labels in nested panels are
                // included.
                texts.append(shown((Container) child));
            }
        }
        return texts.toString();
    }

    /** Closes the login window and starts a new session for the next test. */
    private static void closeLoginDialog(LoginForm form) throws Exception {
        // The controller is removed and the window disposed on the event thread before
        // reconnecting.
        GreedContext.put(GreedContext.LOGIN_DIALOG_CONTROLLER, null);
        SwingUtilities.invokeAndWait(form::dispose);
        // Runs the class setup again after the session was ended or refused: ticket-1, no main
        // window and a new online transport.
        connect();
    }

    @Test
    public void reconnectFromTheFileMenuOpensANewSession() throws Exception {
        GreedTransportClient before = transport();
        // The relogin event is handled to completion, waiting up to 10 s.
        GreedContext.publishEventCompletelySync(new ReloginAction(this), 10_000L);
        // A new client replaces the old one and is online.
        assertTrue(transport() != before && transport().isOnline());
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLoginDialog() throws Exception {
        LoginForm form = loginDialog();
        try {
            GreedContext.publishEventCompletelySync(new ApplicationLogOutEvent(), 10_000L);
            // Logout terminates the client, and the login window becomes visible.
            assertTrue(transport().isTerminated());
            await(form::isVisible);
        } finally {
            closeLoginDialog(form);
        }
    }

    @Test
    public void missingAccountInfoDisconnectsWithItsReason() throws Exception {
        LoginForm form = loginDialog();
        try {
            GreedContext.publishEvent(new DisconnectAction(this, DisconnectAction.DisconnectActionType.NO_ACCOUNTINFOMESSAGE));
            // The disconnect reason appears as a label text in the login window.
            await(() -> shown(form).contains("Account Info Message not received."));
            assertTrue(transport().isTerminated());
        } finally {
            closeLoginDialog(form);
        }
    }

    @Test
    public void refusedRemoteStrategyRunIsPostedInTheMessageLog() throws Exception {
        ClientForm form = new ClientForm("");
        GreedContext.put(GreedContext.CLIENT_GUI, form);
        try {
            StrategyRunRequestMessage request = new StrategyRunRequestMessage();
            request.setStrategyName("Empty");
            // A run request with no strategy file, sent as a synchronous request with a 5 s
            // timeout.
            transport().controlSynchRequest(request, 5000L);
            // The refusal appears as text in the main window's message list.
            await(() -> form.getMessagePanel().getMessageList().getMessagesText().contains("No strategy file in the request for Empty"));
        } finally {
            GreedContext.put(GreedContext.CLIENT_GUI, null);
        }
    }

    @Test
    public void refusedSignInIsShownInTheLoginDialog() throws Exception {
        LoginForm form = loginDialog();
        // An empty ticket makes the next sign-in fail.
        CommonContext.setConfig(CommonContext.TICKET, "");
        try {
            new TransportInitializer().initialize(true);
            // The server's refusal, with status 401, is shown in the login window, and the new
            // client stays offline.
            await(() -> shown(form).contains("Invalid login or session ticket (401)"));
            assertFalse(transport().isOnline());
        } finally {
            closeLoginDialog(form);
        }
    }
}
