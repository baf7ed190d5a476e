package com.dalralix.dds2.greed.actions;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.dialog.disclaimers.NonProfessionalDisclaimerNotifier;
import com.dalralix.dds2.greed.gui.component.dialog.disclaimers.UnacceptedDisclaimersVerifier;
import com.dalralix.dds2.greed.gui.helpers.IWorkspaceHelper;
import com.dalralix.dds3.transport.msg.acc.PackedAccountInfoMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncOrdersAction extends AppActionEvent {

    private static final long serialVersionUID = 4231865070650478820L;
    
    /**
     * Error logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncOrdersAction.class);

    private final PackedAccountInfoMessage packedAccountInfo;

    /**
     * Create new SyncOrdersAction instance for incapsulate callback to sync
     * orders for <code>packedAccountInfo</code>.
     *
     * @param source
     *            - the source.
     * @param packedAccountInfo
     *            - the packed information about account.
     */
    public SyncOrdersAction(final Object source, final PackedAccountInfoMessage packedAccountInfo) {
        super(source, false, false);
        this.packedAccountInfo = packedAccountInfo;
    }

    /**
     * @see com.dalralix.dds2.greed.actions.AppActionEvent#doAction()
     */
    @Override
    public void doAction() {
        // The orders provider is always synced, whatever the strategy permission, and before
        // strategies and workspace views.
        // Disclaimers still unaccepted for the subscribed instruments are asked for once every
        // order and group of the snapshot has been taken in.
        UnacceptedDisclaimersVerifier disclaimersVerifier = new UnacceptedDisclaimersVerifier(this.packedAccountInfo);
        NonProfessionalDisclaimerNotifier nonProfessionalNotifier = new NonProfessionalDisclaimerNotifier(this.packedAccountInfo);
        OrdersProvider.getInstance().orderSynch(this.packedAccountInfo);
        for (int i = this.packedAccountInfo.getOrders().size() + this.packedAccountInfo.getGroups().size(); i > 0; i--) {
            disclaimersVerifier.countDown();
            nonProfessionalNotifier.countDown();
        }

        if (CommonContext.isStrategyAllowed()) {
            JFRunnables.get().orderSynch(this.packedAccountInfo);
        }

        // Strategies get onConnect(true) only after the strategy order sync above, so their orders
        // are already synced when connect is signalled.
        if (CommonContext.isStrategyAllowed()) {
            JFRunnables.get().onConnect(true);
        }

        // Workspace order views are synced only for deliverable XAU. The layout manager is looked
        // up by name in the context.
        if(GreedContext.isDeliverableXAU()) {
            IWorkspaceHelper workspaceHellper = ((ClientFormLayoutManager) GreedContext.get("layoutManager")).getWorkspaceHelper();
            workspaceHellper.syncOrdersViews(this.packedAccountInfo);
        }
    }
}
