/*
 * Decides, when an account info message arrives, whether the trader has subscribed instruments
 * whose disclaimers are still unaccepted. If so, it sizes a latch by the message's non-null orders
 * plus non-null order groups and starts a background thread. That thread waits until countDown
 * calls release the latch, or for at most 60 seconds. It then shows the maximum exposure
 * disclaimer and waits for that check to finish on the Swing event thread. Next it queues the
 * exotic, US CFD and crypto disclaimer dialogs. Instruments whose disclaimer is still unaccepted
 * after those dialogs are unsubscribed, after their charts and alerts are closed.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentRemover;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnacceptedDisclaimersVerifier implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnacceptedDisclaimersVerifier.class);
    private final PackedAccountInfoMessage packedAccountInfoMessage;
    /**
     * Stays null when neither activation flag is set; countDown checks the flags first, so it
     * never touches a null latch.
     */
    private volatile CountDownLatch countDownLatch = null;
    /**
     * Both flags are written only in init, before the thread starts, and are read later from the
     * worker thread and from countDown callers.
     */
    private volatile boolean activatedByCfdAndExoticAndCrypto = false;
    private volatile boolean activatedByMaximumExposure = false;

    public UnacceptedDisclaimersVerifier(PackedAccountInfoMessage packedAccountInfoMessage) {
        this.packedAccountInfoMessage = packedAccountInfoMessage;
        init();
    }

    private void init() {
        try {
            // The subscription test is per kind, but the acceptance test needs all three
            // disclaimers. For example, an exotic subscription with the exotic disclaimer accepted
            // and the crypto one not still activates.
            this.activatedByCfdAndExoticAndCrypto = (usCfdInstrumentSubscribed() || exoticInstrumentSubscribed() || cryptoInstrumentSubscribed()) &&
                    !allDisclaimersAccepted();
            this.activatedByMaximumExposure = maximumExposureSubscribed() &&
                    !maximumExposureDisclaimerAccepted();
            // Nothing to do: no latch is created and no thread is started.
            if (!activatedByCfdAndExoticAndCrypto && !activatedByMaximumExposure) return;
            Predicate<OrderMessage> orderMessagePredicate = Objects::nonNull;
            Predicate<OrderGroupMessage> orderGroupMessagePredicate = Objects::nonNull;
            long ordersMessageCount = packedAccountInfoMessage.getOrders().stream().filter(orderMessagePredicate).count();
            long orderMessageGroupCount = packedAccountInfoMessage.getGroups().stream().filter(orderGroupMessagePredicate).count();
            // With no orders and no groups the count is 0, so the worker's await returns at once.
            int count = (int) ordersMessageCount + (int) orderMessageGroupCount;
            this.countDownLatch = new CountDownLatch(count);
            // The new thread executes run() on this same instance, sharing the latch and flags.
            Thread t = new Thread(this);
            t.setName("UnacceptedDisclaimersVerifier thread");
            t.start();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Releases one pending item of the latch and is ignored while inactive. Calls beyond the latch
     * count have no further effect.
     */
    public void countDown() {
        try {
            if (activatedByCfdAndExoticAndCrypto || activatedByMaximumExposure) {
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void run() {
        try {
            // The await result is ignored, so the dialogs follow either when the latch reaches
            // zero or after the 60-second timeout.
            countDownLatch.await(60, TimeUnit.SECONDS);
            // The maximum exposure check runs first and blocks, so its dialog is finished before
            // the other dialogs are queued.
            showMaximumExposureDisclaimer();
            showAndProcessDisclaimers();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The exotic disclaimer id depends on the platform: 5 on the Dalralix platform, 8 otherwise.
     * It must be accepted together with ids 12 and 10.
     */
    public boolean allDisclaimersAccepted() {
        PlatformDisclaimerController disclaimerController = PlatformServiceProvider.getInstance().getDisclaimerController();
        return disclaimerController.isAccepted(CommonContext.isDalralixPlatform() ? 5L : 8L)
                && disclaimerController.isAccepted(12L)
                && disclaimerController.isAccepted(10L);
    }

    /**
     * Checks only disclaimer 13, which decides activatedByMaximumExposure together with
     * maximumExposureSubscribed.
     */
    public boolean maximumExposureDisclaimerAccepted() {
        return PlatformServiceProvider.getInstance().getDisclaimerController().isAccepted(13L);
    }

    /**
     * @return true if subscribed instruments of the trader contains at least one cfd instrument of US,
     * which physically availability to be checked in AvailableInstrumentProvider
     */
    private boolean usCfdInstrumentSubscribed() {
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        Set<Instrument> usCfdInstruments = AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments();
        return usCfdInstruments.stream().anyMatch(subscribedInstruments::contains);
    }

    private boolean maximumExposureSubscribed() {
        // With reduced exposure off on the platform, no instrument can activate the maximum
        // exposure disclaimer.
        if (!PlatformServiceProvider.getInstance().isReducedExposure()) {
            return false;
        }
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        return subscribedInstruments.stream().anyMatch(Instrument::isReducedExp);
    }

    private boolean exoticInstrumentSubscribed() {
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        return subscribedInstruments.stream().anyMatch(Instrument::isExotic);
    }

    private boolean cryptoInstrumentSubscribed() {
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        // An instrument with no group never counts as crypto.
        return subscribedInstruments.stream().anyMatch(instrument -> instrument.getGroup() != null && instrument.getGroup().isCrypto());
    }

    private void showMaximumExposureDisclaimer() {
        if (!activatedByMaximumExposure) return;
        try {
            // invokeAndWait blocks this worker thread until the check completes. The inner catch
            // logs failures of the check itself, and the outer catch logs interruption or
            // invocation failures.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    PlatformServiceProvider.getInstance().getDisclaimerChecker().checkMaxExposureDisclaimer();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            });
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void showAndProcessDisclaimers() {
        if (!activatedByCfdAndExoticAndCrypto) return;
        // Queued without waiting, so run() returns while the dialogs and removal still run on the
        // event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                boolean exoticInstrumentSubscribed = false;
                boolean usCfdInstrumentSubscribed = false;
                boolean cryptoInstrumentSubscribed = false;

                long exoticDisclaimerId = CommonContext.isDalralixPlatform() ? 5L : 8L;

                IDisclaimerDialogProvider disclaimerDialogProvider = PlatformServiceProvider.getInstance().getDisclaimerDialogProvider();
                PlatformDisclaimerController disclaimerController = PlatformServiceProvider.getInstance().getDisclaimerController();

                Set<Instrument> usCfdInstruments = AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments();
                Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
                // Finds which of the three kinds are subscribed, and stops early once all three
                // are found.
                for (Instrument subscribedInstrument : subscribedInstruments) {
                    IInstrumentGroup instrumentGroup = subscribedInstrument.getGroup();
                    if (subscribedInstrument.isExotic()) {
                        exoticInstrumentSubscribed = true;
                    }
                    if (instrumentGroup != null && instrumentGroup.isCrypto()) {
                        cryptoInstrumentSubscribed = true;
                    }
                    if (!usCfdInstrumentSubscribed && usCfdInstruments.contains(subscribedInstrument)) {
                        usCfdInstrumentSubscribed = true;
                    }
                    if (exoticInstrumentSubscribed && cryptoInstrumentSubscribed && usCfdInstrumentSubscribed) {
                        break;
                    }
                }

                // Each dialog is shown only for a subscribed kind whose disclaimer is unaccepted,
                // in the order exotic, US CFD, crypto.
                if (exoticInstrumentSubscribed && !disclaimerController.isAccepted(exoticDisclaimerId)) {
                    disclaimerDialogProvider.getDialog(exoticDisclaimerId).showDialog();
                }
                if (usCfdInstrumentSubscribed && !disclaimerController.isAccepted(12L)) {
                    disclaimerDialogProvider.getDialog(12L).showDialog();
                }
                if (cryptoInstrumentSubscribed && !disclaimerController.isAccepted(10L)) {
                    disclaimerDialogProvider.getDialog(10L).showDialog();
                }

                // Acceptance is read again after the dialogs. If the user accepted all three,
                // nothing is removed.
                if (allDisclaimersAccepted()) return;

                Set<Instrument> instrumentsForUnsubscribe = new HashSet<>();
                Set<Instrument> instrumentsForChartClosing = new HashSet<>();
                Set<Alert> alertsToClose = new HashSet<>();

                AlertsManager alertsManager = AlertsManager.getInstance();
                Set<Instrument> instrumentsUsedByCharts = InstrumentRemover.getInstrumentsUsedByCharts();
                Set<Instrument> instrumentsProhibitedFromUnsubscribe = InstrumentRemover.getInstrumentsProhibitedFromUnsubscribe();

                // These flags capture the state after the dialogs, so removal reflects the user's
                // choices.
                boolean nonProfessionalNotAccepted = !disclaimerController.isAccepted(12L);
                boolean exoticNotAccepted = !disclaimerController.isAccepted(exoticDisclaimerId);
                boolean cryptoNotAccepted = !disclaimerController.isAccepted(10L);
                for (Instrument subscribedInstrument : subscribedInstruments) {
                    // Instruments on the prohibited list are kept even when they would otherwise
                    // qualify for removal.
                    if (instrumentsProhibitedFromUnsubscribe.contains(subscribedInstrument)) continue;
                    IInstrumentGroup instrumentGroup = subscribedInstrument.getGroup();
                    // Removed if any single rule matches. For example, a crypto instrument with id
                    // 10 accepted but 12 unaccepted is kept, unless it is also in the US CFD set.
                    boolean removeInstrument = usCfdInstrumentSubscribed && nonProfessionalNotAccepted && usCfdInstruments.contains(subscribedInstrument);
                    removeInstrument = removeInstrument || (subscribedInstrument.isExotic() && exoticNotAccepted);
                    removeInstrument = removeInstrument || ((instrumentGroup != null && instrumentGroup.isCrypto()) && cryptoNotAccepted);
                    if (removeInstrument) {
                        instrumentsForUnsubscribe.add(subscribedInstrument);
                        if (instrumentsUsedByCharts.contains(subscribedInstrument)) {
                            instrumentsForChartClosing.add(subscribedInstrument);
                        }
                        // A failure while collecting alerts is logged, and the instrument stays in
                        // the unsubscribe set.
                        try {
                            final List<Alert> alerts = alertsManager.getAlerts();
                            for (Alert alert : alerts) {
                                final Instrument alertInstrument = alert.getInstrument();
                                if (subscribedInstrument.equals(alertInstrument)) {
                                    alertsToClose.add(alert);
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }
                }
                // Charts are closed by instrument name, each in its own try, so one failure does
                // not stop the rest.
                for (Instrument instrument : instrumentsForChartClosing) {
                    try {
                        InstrumentRemover.removeOpenChartNodesWithThisCurrency(instrument.getName());
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
                for (Alert alert : alertsToClose) {
                    try {
                        alertsManager.deleteAlert(alert);
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
                // Unsubscribing comes last, after dependent charts and alerts are handled. The
                // sets keep each instrument and alert only once.
                InstrumentSubscriptionUtils.unsubscribe(instrumentsForUnsubscribe);
                instrumentsForUnsubscribe.forEach(x -> LOGGER.info("Unsubscribed: " + x.getName()));
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        });
    }
}
