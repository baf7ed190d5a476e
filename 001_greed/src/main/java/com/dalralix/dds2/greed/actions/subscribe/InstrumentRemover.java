/*
 * Unsubscribes instruments while protecting those still in use. removeInstruments resolves the
 * requested names and skips instruments used by anything other than charts. It asks before closing
 * charts that show an instrument, reports the names it could not remove, then unsubscribes the
 * rest in one call. removeAllInstruments works without dialogs and keeps every instrument that is
 * used at all, charts included. Both call keepOrSubscribeDefaultInstrument before unsubscribe, so
 * the subscription is not left empty: the default instrument is either spared or subscribed first.
 */
package com.dalralix.dds2.greed.actions.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.DDSChartsControllerFactory;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentRemover {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentRemover.class);

    /**
     * Removes the requested instruments; charts using them are closed after user confirmation.
     * The default instrument is kept or subscribed if nothing else would stay subscribed.
     * Unsubscribe is done one time for all instruments from the delete list.
     */
    public static void removeInstruments(Component component, final String[] requestedInstrumentsToUnsubscribe) {
        // An empty request only shows a message; nothing is unsubscribed or subscribed.
        if (requestedInstrumentsToUnsubscribe.length == 0) {
            CommonOptionPane.showInformationMessage(component, LocalizationManager.getText("joption.pane.at.least.one.currency"));
            return;
        }

        Set<Instrument> instrumentsToUnsubscribe = removeRequiredInstruments(component, requestedInstrumentsToUnsubscribe);
        // Messages are shown before the empty check, so a request where nothing can be removed
        // still explains why.
        showMessages(component, requestedInstrumentsToUnsubscribe, instrumentsToUnsubscribe);
        if (instrumentsToUnsubscribe.isEmpty()) {
            return;
        }

        // Must run before unsubscribe because it can take the default instrument out of the set or
        // subscribe it.
        keepOrSubscribeDefaultInstrument(instrumentsToUnsubscribe);
        unsubscribe(instrumentsToUnsubscribe);
    }

    public static void removeAllInstruments() {
        Set<Instrument> instrumentsToUnsubscribe = InstrumentSubscriptionUtils.getSubscribedInstruments();
        Set<Instrument> canNotUnsubscribe = findAllUsedInstruments();
        // No confirmation here: anything in use, charts included, is simply kept, so no chart is
        // closed.
        instrumentsToUnsubscribe.removeAll(canNotUnsubscribe);
        keepOrSubscribeDefaultInstrument(instrumentsToUnsubscribe);
        unsubscribe(instrumentsToUnsubscribe);
    }

    private static void unsubscribe(Set<Instrument> instrumentsCanBeUnsubscribed) {
        // An empty set is normal when every candidate is in use; the call to
        // InstrumentSubscriptionUtils is then skipped.
        if (!ObjectUtils.isNullOrEmpty(instrumentsCanBeUnsubscribed)) {
            InstrumentSubscriptionUtils.unsubscribe(instrumentsCanBeUnsubscribed);
        } else {
            LOGGER.debug("All Instrument-candidates to unsubscribed are used. Unsubscription skipped.");
        }
    }

    /** This method returns set of Instruments used by exposure, orders and positions */
    public static Set<Instrument> getInstrumentsProhibitedFromUnsubscribe() {
        Set<Instrument> exposureInstrument = OrdersProvider.getInstance().getExposureInstruments();
        Set<Instrument> usedByOrdersAndPositions = OrderUtils.getInstrumentsUsedByOrdersAndPositions();
        // A fresh set, so callers can change the result without touching the sets it was built
        // from.
        Set<Instrument> instruments = new HashSet<Instrument>();
        instruments.addAll(exposureInstrument);
        instruments.addAll(usedByOrdersAndPositions);
        return instruments;
    }

    /**
     * Remove Instruments if they can be removed with user confirmation or remove open charts & then Instruments
    **/
    private static Set<Instrument> removeRequiredInstruments(Component component, final String[] requestedInstrumentsToUnsubscribe) {
        Set<Instrument> toBeUnsubscribed = new HashSet<Instrument>();
        Set<Instrument> usedByCharts = getInstrumentsUsedByCharts();
        Set<Instrument> currentlyUsedInstruments = getCurrentlyUsedInstruments();
        // Each requested name is handled on its own. Unknown names and instruments in use
        // elsewhere are dropped silently here and reported later by showMessages. Instruments used
        // only by charts need a confirmation, and the rest go straight into the result.
        for (String instrumentName : requestedInstrumentsToUnsubscribe) {
            Instrument instrument = Instrument.fromString(instrumentName);
            if (instrument == null || currentlyUsedInstruments.contains(instrument)) {
                continue;
            }
            if (usedByCharts.contains(instrument)) {
                String instrumentStringforUnsubscription = InstrumentUtils.getName(instrument);
                boolean userAgrees = userAgreesToDeleteChart(component, instrumentStringforUnsubscription);
                // Charts are closed as soon as the user agrees, before anything is unsubscribed;
                // if the user declines, the instrument stays subscribed and is reported as not
                // removable.
                if (userAgrees) {
                    removeOpenChartNodesWithThisCurrency(instrumentName);
                    toBeUnsubscribed.add(instrument);
                }
            } else {
                toBeUnsubscribed.add(instrument);
            }
        }
        return toBeUnsubscribed;
    }

    /**
     * This method returns set of Instruments currently used by anything except charts
     */
    private static Set<Instrument> getCurrentlyUsedInstruments() {
        IInstrumentManager instrumentManager = FeedDataProvider.getDefaultInstance().getInstrumentManager();
        Set<Instrument> usedByOrdersAndPositions = OrderUtils.getInstrumentsUsedByOrdersAndPositions();
        // This lookup leaves charts out because removeRequiredInstruments asks the user about
        // chart use instead of refusing.
        Set<Instrument> usedInstruments = instrumentManager.findUsedInstrumentsExceptCharts(usedByOrdersAndPositions);
        return usedInstruments;
    }

    /**
     * This method returns set of all currently used Instruments, charts included
     */
    private static Set<Instrument> findAllUsedInstruments() {
        IInstrumentManager instrumentManager = FeedDataProvider.getDefaultInstance().getInstrumentManager();
        DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
        Set<Instrument> usedByOrdersAndPositions = OrderUtils.getInstrumentsUsedByOrdersAndPositions();
        // Unlike getCurrentlyUsedInstruments, the chart controller is passed in, so a chart alone
        // is enough to keep an instrument.
        Set<Instrument> allUsedInstruments = instrumentManager.findAllUsedInstruments(usedByOrdersAndPositions, ddsChartsController);
        return allUsedInstruments;
    }

    /**
     * This method returns set of Instruments currently used by charts
     */
    public static Set<Instrument> getInstrumentsUsedByCharts() {
        IInstrumentManager instrumentManager = FeedDataProvider.getDefaultInstance().getInstrumentManager();
        DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
        Set<Instrument> usedByCharts = instrumentManager.findInstrumentsUsedByCharts(ddsChartsController);
        return usedByCharts;
    }

    private static void showMessages(Component component, String[] requestedInstrumentsToUnsubscribe, Set<Instrument> instrumentsThatCanBeUnsubscribed) {
        List<Instrument> unableToUnsubscribe = new ArrayList<Instrument>();
        // Every requested name that did not end up in the removable set counts as refused, whether
        // it was in use, its chart closing was declined, or it could not be resolved.
        for (String instrumentString : requestedInstrumentsToUnsubscribe) {
            Instrument instrument = Instrument.fromString(instrumentString);
            if (!instrumentsThatCanBeUnsubscribed.contains(instrument)) {
                unableToUnsubscribe.add(instrument);
            }
        }
        // The count picks the message: none shows nothing, one is named alone, two to five are
        // listed in full, and more than five show the first three names plus how many remain.
        if (unableToUnsubscribe.size() > 1) {
            if (unableToUnsubscribe.size() > 5) {
                showMessageCannotUnsubscribeLong(component, unableToUnsubscribe);
            } else {
                showMessageCannotUnsubscribe(component, unableToUnsubscribe);
            }
        } else {
            if (unableToUnsubscribe.size() == 1) {
                String name = InstrumentUtils.getName(unableToUnsubscribe.get(0));
                CommonOptionPane.showInformationMessage(
                        component, LocalizationManager.getTextWithArguments("joption.pane.instrument.cannot.be.deleted.option", name));
            }
        }
    }

    private static void showMessageCannotUnsubscribe(Component component, List<Instrument> unableToUnsubscribe) {
        // Starts as null so the first name gets no leading separator, giving "A, B, C" for three
        // names; callers pass two to five entries, so the builder is set before toString.
        StringBuilder stringBuilder = null;
        for (Instrument instrument : unableToUnsubscribe) {
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            } else {
                stringBuilder.append(", ");
            }
            stringBuilder.append(InstrumentUtils.getName(instrument));
        }
        CommonOptionPane.showInformationMessage(component,
                LocalizationManager.getTextWithArguments("joption.pane.instruments.cannot.be.deleted.option", stringBuilder.toString()));
    }

    private static void showMessageCannotUnsubscribeLong(Component component, List<Instrument> unableToUnsubscribe) {
        Instrument[] instruments = unableToUnsubscribe.toArray(new Instrument[0]);
        // Reached only with more than five entries, so indices 0 to 2 exist; for 8 refused
        // instruments the message gets three names and the number 5.
        StringBuilder stringBuilder = new StringBuilder(InstrumentUtils.getName(instruments[0]));
        for (int i = 1; i < 3; i++) {
            stringBuilder.append(", ");
            stringBuilder.append(InstrumentUtils.getName(instruments[i]));
        }
        CommonOptionPane.showInformationMessage(component,
                LocalizationManager.getTextWithArguments(
                        "joption.pane.instruments.cannot.be.deleted.option2", stringBuilder.toString(), unableToUnsubscribe.size() - 3));
    }

    private static boolean userAgreesToDeleteChart(Component component, String instrumentName) {
        int showConfirmationMessage = CommonOptionPane.showConfirmationMessage(
                        component, LocalizationManager.getTextWithArguments("joption.pane.open.chart.for.currency.option", instrumentName));
        // Any other result counts as refusal.
        return showConfirmationMessage == JOptionPane.YES_OPTION;
    }

    public static void removeOpenChartNodesWithThisCurrency(String instrument) {
        ClientFormLayoutManager layoutMgr = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        // The name is parsed again here, and every chart tab for that instrument is closed.
        layoutMgr.getChartTabsController().closeAllChartsByInstrument(Instrument.fromString(instrument));
    }

    private static void keepOrSubscribeDefaultInstrument(Set<Instrument> instrumentsToUnsubscribe) {
        // Computes what would stay subscribed after the removal. For example, with A and the
        // default subscribed and both requested, nothing would stay, so the default is taken out
        // of the set and only A is unsubscribed.
        Set<Instrument> subscribedInstruments = InstrumentSubscriptionUtils.getSubscribedInstruments();
        subscribedInstruments.removeAll(instrumentsToUnsubscribe);
        if (subscribedInstruments.isEmpty()) {
            if (instrumentsToUnsubscribe.contains(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT)) {
                instrumentsToUnsubscribe.remove(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
            } else {
                // With only A subscribed and A requested, the default instrument is subscribed
                // first so that it remains once A is unsubscribed.
                InstrumentSubscriptionUtils.subscribe(InstrumentManager.DEFAULT_SUBSCRIBED_INSTRUMENT);
            }
        }
    }
}
