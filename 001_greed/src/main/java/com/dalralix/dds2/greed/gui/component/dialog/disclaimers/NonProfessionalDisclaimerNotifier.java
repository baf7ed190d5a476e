/*
 * Decides once, at construction, whether disclaimers must be shown, and acts only when a US CFD
 * instrument is subscribed and the exotic and non-professional disclaimers are not both accepted.
 * In that case it counts the non-null orders and order groups in the account info message, sizes a
 * latch to that count and starts a thread that waits on it. Callers release the latch with one
 * countDown per item. After the latch opens or 60 seconds pass, the disclaimers are shown on the
 * Swing event thread. If either disclaimer is still not accepted, the subscribed US CFD
 * instruments that may be unsubscribed lose their charts and alerts and are unsubscribed.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentRemover;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonProfessionalDisclaimerNotifier implements Runnable
{

    private static final Logger LOGGER = LoggerFactory.getLogger(NonProfessionalDisclaimerNotifier.class);


    /**
     * Read only in init, to size the latch.
     */
    private PackedAccountInfoMessage  packedAccountInfoMessage;
    /**
     * Stays null unless init activates the notifier; volatile so the waiting thread and countDown
     * callers see the created instance.
     */
    private volatile CountDownLatch   countDownLatch = null;
    /**
     * Guards countDown so the latch is never touched while it is still null.
     */
    private volatile boolean          activated = false;


    public NonProfessionalDisclaimerNotifier(PackedAccountInfoMessage packedAccountInfoMessage)
    {
        this.packedAccountInfoMessage = packedAccountInfoMessage;
        init();
    }

    private void init()
    {
        try
        {
            // Checked only at construction; later subscriptions or acceptances do not start the
            // thread.
            activated = usCfdInstrumentSubscribed() && !allDisclaimersAccepted();
            if (!activated)
            {
                return;
            }

            Predicate<OrderMessage> orderMessagePredicate = element -> element != null;
            Predicate<OrderGroupMessage> orderGroupMessagePredicate = element -> element != null;

            long ordersMessageCount = packedAccountInfoMessage.getOrders().stream().filter(orderMessagePredicate).count();
            long orderMessageGroupCount = packedAccountInfoMessage.getGroups().stream().filter(orderGroupMessagePredicate).count();

            // Example: 3 non-null orders and 2 non-null groups give a latch of 5, so five
            // countDown calls release the waiting thread; a count of 0 lets await return at once.
            int count = (int) ordersMessageCount + (int) orderMessageGroupCount;
            countDownLatch = new CountDownLatch(count);
            // The notifier itself is the thread's Runnable, so run starts right after construction
            // on a separate thread.
            Thread t = new Thread(this);
            t.setName("NonProfessionalDisclaimerNotifier thread");
            t.start();
        } catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Expected to be called once per order or group that the latch counts; calls beyond the count
     * have no further effect on a CountDownLatch.
     */
    public void countDown()
    {
        try
        {
            if (activated)
            {
                countDownLatch.countDown();
            }
        } catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void run()
    {
        try
        {
            // The boolean result of await is ignored, so the disclaimer is shown after the timeout
            // even if not every countDown arrived.
            countDownLatch.await(60, TimeUnit.SECONDS);
            showDisclaimer();

        } catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * True only when both dialogs report accepted; used both to activate the notifier and to skip
     * unsubscribing after the dialogs close.
     */
    public boolean allDisclaimersAccepted()
    {
        ExoticInstrDisclaimerDialog exoticInstrDisclaimerDialog = DisclaimerDialogProvider.instance().getExoticInstrDisclaimerDialog();
        NonProfessionalDisclaimerDialog nonProfessionalDisclaimerDialog = DisclaimerDialogProvider.instance().getNonProfessionalDisclaimerDialog();
        return  exoticInstrDisclaimerDialog.isAccepted() && nonProfessionalDisclaimerDialog.isAccepted();
    }

    /**
     * Stops at the first US CFD instrument that is also subscribed; an empty US CFD set yields
     * false.
     */
    private boolean usCfdInstrumentSubscribed()
    {
        boolean subscribed = false;
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        Set<Instrument> usCfdInstruments = AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments();

        for (Instrument usCfdInstrument : usCfdInstruments)
        {
            if (subscribedInstruments.contains(usCfdInstrument))
            {
                subscribed = true;
                break;
            }
        }
        return subscribed;
    }


    private void showDisclaimer()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DisclaimerDialogProvider disclaimerDialogProvider = DisclaimerDialogProvider.instance();
                    ExoticInstrDisclaimerDialog exoticInstrDisclaimerDialog = disclaimerDialogProvider.getExoticInstrDisclaimerDialog();
                    NonProfessionalDisclaimerDialog nonProfessionalDisclaimerDialog = disclaimerDialogProvider.getNonProfessionalDisclaimerDialog();

                    // The non-professional dialog is offered only after the exotic one reports
                    // accepted, so declining the exotic disclaimer skips the second dialog.
                    if (!exoticInstrDisclaimerDialog.isAccepted()) {
                        exoticInstrDisclaimerDialog.showDialog(() -> { }, false);
                    }

                    if (exoticInstrDisclaimerDialog.isAccepted() && !nonProfessionalDisclaimerDialog.isAccepted())
                    {
                        nonProfessionalDisclaimerDialog.showDialog(() -> { }, false);
                    }

                    // Reached after the dialogs return; if both are now accepted nothing is
                    // removed.
                    if (allDisclaimersAccepted())
                    {
                        return;
                    }

                    Set<Instrument> instrumentsToRemove = new HashSet<>();
                    Set<Instrument> instrumentsForChartClose = new HashSet<>();
                    Set<Alert> alertsToClose = new HashSet<>();
                    AlertsManager alertsManager = AlertsManager.getInstance();

                    Set<Instrument> usCfdInstruments = AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments();
                    Set<Instrument> instrumentsUsedByCharts = InstrumentRemover.getInstrumentsUsedByCharts();
                    Set<Instrument> instrumentsProhibitedFromUnsubscribe = InstrumentRemover.getInstrumentsProhibitedFromUnsubscribe();
                    Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();


                    for (Instrument usCfdInstrument : usCfdInstruments)
                    {
                        // Instruments prohibited from unsubscribing are left with their charts,
                        // alerts and subscription.
                        if (subscribedInstruments.contains(usCfdInstrument) &&
                                !instrumentsProhibitedFromUnsubscribe.contains(usCfdInstrument))
                        {
                            instrumentsToRemove.add( usCfdInstrument );
                            if (instrumentsUsedByCharts.contains(usCfdInstrument))
                            {
                                instrumentsForChartClose.add(usCfdInstrument);
                            }

                            // Alert collection is guarded per instrument, so one failing lookup
                            // does not stop the others.
                            try
                            {
                                List<Alert> alerts = alertsManager.getAlerts();
                                for (Alert alert : alerts)
                                {
                                    Instrument alertInstrument = alert.getInstrument();
                                    if (usCfdInstrument.equals(alertInstrument))
                                    {
                                        alertsToClose.add(alert);
                                    }
                                }
                            } catch (Exception e)
                            {
                                LOGGER.error(e.getMessage(), e);
                            }
                        }
                    }

                    // Charts and alerts are removed before the unsubscribe, each in its own try,
                    // so one failure does not skip the remaining items.
                    for (Instrument instrument : instrumentsForChartClose)
                    {
                        try
                        {
                            // Charts are matched by instrument name, not by the Instrument object.
                            InstrumentRemover.removeOpenChartNodesWithThisCurrency(instrument.getName());
                        } catch (Exception e)
                        {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }

                    for (Alert alert : alertsToClose)
                    {
                        try
                        {
                            alertsManager.deleteAlert(alert);
                        } catch (Exception e)
                        {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }

                    InstrumentSubscriptionUtils.unsubscribe(instrumentsToRemove);
                    // Logs every instrument passed to unsubscribe.
                    instrumentsToRemove.stream().forEach( x -> LOGGER.info("Unsubscribed: " + x.getName()));

                } catch (Exception e)
                {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        });
    }

}
