/*
 * Applies a batch of updated disclaimers to the platform disclaimer controller and, while no
 * disclaimer dialog provider is registered yet, registers one together with a checker built on the
 * same controller. After that setup, if the main client window is showing, it may prompt for
 * disclaimer 17. That prompt appears only when the feature flag is on, the feed's instrument
 * manager is available, a CFD-stock instrument is subscribed and disclaimer 17 is not yet
 * accepted.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.disclaimer.DisclaimerCheckerImpl;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.disclaimers.DisclaimerDialogProvider;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;
import com.dalralix.dds3.transport.msg.dfs.Disclaimer;

import java.util.Collection;
import java.util.Set;

public class DisclaimersUpdatedAction extends AppActionEvent {

    private static final long serialVersionUID = -764665751304576880L;
    /**
     * Stored as passed and handed unchanged to the controller in doAction.
     */
    private final Collection<Disclaimer> updatedDisclaimers;


    public DisclaimersUpdatedAction(Object source, Collection<Disclaimer> updatedDisclaimers) {
        super(source, false, true);
        this.updatedDisclaimers = updatedDisclaimers;
    }

    @Override
    public void doAction() {
        final PlatformDisclaimerController disclaimerController = PlatformServiceProvider.getInstance().getDisclaimerController();
        disclaimerController.update(updatedDisclaimers);
    }


    @Override
    public void updateGuiAfter() {
        // Setup and the prompt run only while no provider is registered; once set, later actions
        // of this type just update the controller and show nothing.
        if (PlatformServiceProvider.getInstance().getDisclaimerDialogProvider() == null) {
            IDisclaimerDialogProvider dialogProvider = new DisclaimerDialogProvider();
            PlatformServiceProvider.getInstance().setDisclaimerDialogProvider(dialogProvider);
            // The checker shares the controller from the service provider and the exact provider
            // instance registered above.
            PlatformServiceProvider.getInstance().setDisclaimerChecker(
                new DisclaimerCheckerImpl(PlatformServiceProvider.getInstance().getDisclaimerController(), dialogProvider));

            final ClientForm mainWindow = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
            // With no main window, or a hidden one, setup still happens but no prompt is shown.
            if (mainWindow != null && mainWindow.isVisible()) {
                checkPrimaryInsiderDisclaimer();
            }
        }
    }

    private void checkPrimaryInsiderDisclaimer() {
        // Each guard returns silently, so any missing piece simply suppresses the prompt.
        if (!PlatformServiceProvider.getInstance().isShowPrimaryInsiderDisclaimer()) {
            return;
        }
        if (PlatformServiceProvider.getInstance().getDisclaimerDialogProvider() == null) {
            return;
        }
        if (FeedDataProvider.getDefaultInstance() == null) {
            return;
        }
        if (FeedDataProvider.getDefaultInstance().getInstrumentManager() == null) {
            return;
        }
        IInstrumentManager instrumentManager = FeedDataProvider.getDefaultInstance().getInstrumentManager();
        Set<Instrument> subscribedInstruments = instrumentManager.getSubscribedInstruments();
        // An empty subscription set makes noneMatch true, so no prompt is shown without at least
        // one CFD-stock instrument.
        if (subscribedInstruments.stream().noneMatch(instrument -> instrument.getGroup().isCfdStocks())) {
            return;
        }
        // 17 is the primary insider disclaimer code
        if (PlatformServiceProvider.getInstance().getDisclaimerController().isAccepted(17L)) {
            return;
        }
        // The dialog is requested from the same provider registered in updateGuiAfter.
        PlatformServiceProvider.getInstance()
            .getDisclaimerDialogProvider()
            .getDialog(17L)
            .showDialog();
    }
}
