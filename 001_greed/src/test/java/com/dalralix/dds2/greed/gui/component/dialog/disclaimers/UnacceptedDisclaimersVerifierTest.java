/*
 * Starts the transport for an account flagged for reduced exposure, with EUR/USD listed as a
 * reduced exposure instrument. Once EUR/USD is subscribed, publishing an orders snapshot must
 * bring up the maximum exposure disclaimer, and pressing its agree button must lead the disclaimer
 * controller to report number 13 accepted.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.SyncOrdersAction;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.component.dialog.OrderCancelConfirmationDialogTest;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.service.handler.instrument.InstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.MarketStateController;
import com.dalralix.dds2.greed.util.TransportInitializer;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

public class UnacceptedDisclaimersVerifierTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms until the condition holds or 10 s pass, then asserts it once more, so
        // a timeout fails with an assertion while a success at the deadline still passes.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static MaximumExposureDisclaimerDialog shownDialog() {
        // The first showing window of the maximum exposure dialog type, or null while none is up.
        for (Window window : Window.getWindows()) {
            if (window instanceof MaximumExposureDisclaimerDialog && window.isShowing()) {
                return (MaximumExposureDisclaimerDialog) window;
            }
        }
        return null;
    }

    @Test
    public void reducedExposureAccountIsAskedAfterItsOrdersSnapshotAndTheAcceptGoesToTheServer() throws Exception {
        // the account's platform properties, as the sign-in server hands them at login
        File properties = File.createTempFile("auth", ".properties");
        properties.deleteOnExit();
        // The file holds the reduced exposure flag and the instrument list under the provider's
        // property name; its path is then set as the auth.properties system property.
        Files.write(properties.toPath(), ("reduced.exposure=true\n"
                + AvailableInstrumentProvider.REDUCED_EXPOSURE_INSTRUMENTS_PROPERTY + "=EUR/USD\n").getBytes("UTF-8"));
        System.setProperty("auth.properties", properties.getPath());
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "exposure");
        CommonContext.setConfig(CommonContext.TICKET, "ticket-13");
        CommonContext.setConfig(CommonContext.SESSION_ID, "session-13");
        // Fresh market view, settings storage, instrument event, tradability and market state
        // objects go into the context before initialize(true), so they are in place when it runs.
        GreedContext.put(GreedContext.MARKET_VIEW, new MarketView());
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        GreedContext.put(GreedContext.INSTRUMENT_EVENT_MANAGER, new InstrumentEventManager());
        GreedContext.put(GreedContext.INSTRUMENT_TRADABILITY_STATE_MANAGER, new InstrumentTradabilityStateManager());
        GreedContext.put(GreedContext.MARKET_STATE_CONTROLLER, new MarketStateController());
        new TransportInitializer().initialize(true);
        // Waits until the instrument manager exists and both the account and EUR/USD report
        // reduced exposure before subscribing.
        await(() -> InstrumentSubscriptionUtils.getInstrumentManager() != null
                && PlatformServiceProvider.getInstance().isReducedExposure() && Instrument.EURUSD.isReducedExp());
        InstrumentSubscriptionUtils.subscribe(Collections.singleton(Instrument.EURUSD));
        await(() -> InstrumentSubscriptionUtils.getSubscribedInstruments().contains(Instrument.EURUSD));

        // An empty account info message serves as the orders snapshot; the dialog is awaited only
        // after it is published.
        GreedContext.publishEvent(new SyncOrdersAction(this, new PackedAccountInfoMessage()));
        await(() -> shownDialog() != null);
        // The agree button is found by its localization key with a helper from another dialog
        // test.
        EventQueue.invokeAndWait(() -> OrderCancelConfirmationDialogTest.button(shownDialog().getContentPane(), "disclaimer.button.agree").doClick());
        await(() -> PlatformServiceProvider.getInstance().getDisclaimerController().isAccepted(13L));
    }
}
