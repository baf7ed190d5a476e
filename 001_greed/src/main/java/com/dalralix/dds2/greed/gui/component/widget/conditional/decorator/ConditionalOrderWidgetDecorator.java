/*
 * Connects a conditional-order widget's mediator to the platform's instrument, tradability,
 * market, lot-unit, tick-colour and widget-state events, and turns submit presses on its sell and
 * buy entry panels into order submissions. decorate must be called first, because it stores the
 * mediator that every other method reads through getMediator. A submit runs from a panel's
 * listener through amount checks into doSubmit, which fills in amount and price, validates, and
 * either publishes an OrderEntryAction or shows a confirmation dialog. Incoming events are
 * filtered by this widget's panel ID or instrument string, then applied to both entry panels and
 * the ticker buttons. dispose removes the listeners that subscribe added.
 */
package com.dalralix.dds2.greed.gui.component.widget.conditional.decorator;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.orders.SubmitActionListener;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMouseListener;
import com.dalralix.dds2.greed.gui.component.widget.conditional.mediator.ConditionalOrderWidgetMediator;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.conditional.ConditionalOrderWidgetStateListener;
import com.dalralix.dds2.greed.service.handler.conditional.IConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;
import com.dalralix.dds2.greed.service.handler.instrument.selection.InstrumentSelectionEvent;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates ConditionalOrderWidgetMediator instances.
 */
public class ConditionalOrderWidgetDecorator extends AbstractMarketDecorator implements
    InstrumentListener, IInstrumentSelectionListener,
    ConditionalOrderWidgetStateListener {

    /**
     * Used only to log a NumberFormatException raised while a submit is being prepared in
     * doSubmit.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConditionalOrderWidgetDecorator.class);

    /**
     * The mediator is stored before any decorate step because each step reads it. subscribe runs
     * before showDefault, so the colour change that showDefault fires for this panel ID is raised
     * once this decorator is already among the tick-button colour controller's listeners.
     */
    public void decorate(ConditionalOrderWidgetMediator mediator) {
        this.mediator = mediator;
        decorateCurrencyPairComboBox();
        decorateSellBuyTabsSync();
        decorateTickButtons();
        decorateSidePanels();
        subscribe();
        showDefault();
    }

    /**
     * Attach listener for ConditionalOrderEntryPanel.
     */
    private void decorateSidePanels() {
        // A submit goes through two gates: validateEditor must return true, and then
        // validateMaxAmount decides whether to call back. doSubmit runs only from inside that
        // callback, so a failed max-amount check submits nothing.
        final ConditionalOrderEntryPanel sellSidePanel = getMediator().getSellConditionalOrderEntryPanel();
        sellSidePanel.setSubmitActionListener(new SubmitActionListener() {
            @Override
            public void submitButtonPressed(final OrderGroupMessage ogm) {
                if (sellSidePanel.getAmountSpinnerComboBox().validateEditor()) {
                    sellSidePanel.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doSubmit(sellSidePanel, ogm);
                        }
                    });
                }
            }
        });
        // The buy side gets its own listener bound to buySidePanel, so doSubmit reads the amount
        // and selected side from the panel that was actually pressed.
        final ConditionalOrderEntryPanel buySidePanel = getMediator().getBuyConditionalOrderEntryPanel();
        buySidePanel.setSubmitActionListener(new SubmitActionListener() {
            @Override
            public void submitButtonPressed(final OrderGroupMessage ogm) {
                if (buySidePanel.getAmountSpinnerComboBox().validateEditor()) {
                    buySidePanel.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doSubmit(buySidePanel, ogm);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronize buy and sell tabs.
     */
    private void decorateSellBuyTabsSync() {
        // Registration is made in both directions, each panel being given the other. Dropping
        // either call would leave the link one-way.
        getMediator().getSellConditionalOrderEntryPanel().decorateSynchronization(
            getMediator().getBuyConditionalOrderEntryPanel());
        getMediator().getBuyConditionalOrderEntryPanel().decorateSynchronization(
            getMediator().getSellConditionalOrderEntryPanel());
    }

    /**
     * Fill buttons with event listener for colors.
     */
    @Override
    protected void decorateTickButtons() {
        // One listener instance, keyed by the mediator's group ID, is shared by the ask and bid
        // buttons.
        MouseListener mouseListener = new TickButtonColorMouseListener(getMediator().getGroupId());
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }

    /**
     * Show for swing components some content by default.
     */
    private void showDefault() {
        // Passes this widget's own panel ID, so the panel-ID filter in instrumentSelected lets the
        // call through. That method returns early when the widget and the combo box already show
        // the same instrument, which is why refresh follows unconditionally.
        instrumentSelected(getMediator().getWidget().getOrderWidgetPanelID(), getInstrument());
        refresh();
        // The stored colour mode for this panel is fired again so the ticker buttons show it from
        // the start.
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode =
            tickButtonColorController.getModeForPanel(getMediator().getWidget().getOrderWidgetPanelID());
        tickButtonColorController.fireColorChanged(getMediator().getWidget().getOrderWidgetPanelID(), colorMode);
    }

    @Override
    protected ConditionalOrderWidgetMediator getMediator() {
        // The mediator field is typed by the superclass; the cast holds because decorate only
        // accepts a ConditionalOrderWidgetMediator.
        return (ConditionalOrderWidgetMediator) mediator;
    }

    @Override
    protected void subscribe() {
        // Each of the seven registrations here has a matching removal in unsubscribe. A new event
        // source must be added to both methods, or disposed widgets keep receiving events.
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.subscribe(this);

        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);

        // This registration goes through a static utility rather than a manager fetched from
        // GreedContext.
        InstrumentSubscriptionUtils.addInstrumentListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController =
            GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.addListener(this);
    }

    @Override
    public void dispose() {
        // Only the listener registrations are undone here. The submit listeners set on the entry
        // panels stay in place.
        unsubscribe();
    }

    @Override
    protected Instrument getInstrument() {
        return getMediator().getWidget().getInstrument();
    }

    @Override
    protected String getInstrumentAsString() {
        // The string form is what updateTradability, onMarketState, refresh and doSubmit compare
        // against or pass to MarketView.
        return getMediator().getWidget().getInstrument().toString();
    }

    @Override
    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        // The selection is tagged with this widget's panel ID, so when it comes back as an
        // InstrumentSelectionEvent it passes the ID check in instrumentSelected.
        instrumentEventManager.fireInstrumentSelected(getMediator().getWidget().getOrderWidgetPanelID(),
            selectedInstrument);
    }

    private void unsubscribe() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        // Removal mirrors the seven registrations in subscribe, in the same order.
        instrumentEventManager.unsubscribe(this);

        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.removeListener(this);

        InstrumentSubscriptionUtils.removeInstrumentListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController =
            GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.removeListener(this);
    }

    @Override
    public void updateTradability(InstrumentTradabilityStateEvent event) {
        // A message for any other instrument is ignored. The submit buttons receive the full
        // state, while the ticker buttons only learn whether it equals TRADING_ALLOWED, so every
        // other state marks them untradable.
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            setTradable(message.getState() == TradabilityState.TRADING_ALLOWED);
        }
    }

    /**
     * Update selected instrument on screen.
     */
    private void instrumentSelected(Long orderWidgetPanelID, Instrument instrument) {
        // don't handle event from unrelated mediator
        if (getMediator().getWidget().getOrderWidgetPanelID() != orderWidgetPanelID) {
            // Selection events are shared by all widgets, so any event for another panel ID stops
            // here.
            return;
        }

        // An event that carries no instrument changes nothing.
        if (instrument == null) {
            return;
        }

        // Both tab labels must be JLocalizableLabel instances, or these casts throw a
        // ClassCastException. They are fetched before the early return below.
        JLocalizableLabel localizableSellLabel = (JLocalizableLabel) getMediator().getSellTab().getLabel();
        JLocalizableLabel localizableBuyLabel = (JLocalizableLabel) getMediator().getBuyTab().getLabel();
        // Skips the update only when both the widget and the combo box already hold this
        // instrument. If just one of them matches, the full update still runs and brings the two
        // back in line.
        if (instrument.equals(getInstrument()) && instrument.equals(getMediator().getCurrencyPairComboBox()
            .getSelectedInstrument())) {
            return;
        }

        // Ticker buttons, amount spinners and amount labels are switched first. The labels use the
        // lot units LotAmountChanger reports for the new instrument.
        getMediator().getTickerButtonsPanel().setInstrument(instrument);
        getMediator().getSellConditionalOrderEntryPanel().getAmountSpinnerComboBox().changeSelectedInstrument(
            instrument);
        getMediator().getBuyConditionalOrderEntryPanel().getAmountSpinnerComboBox().changeSelectedInstrument(
            instrument);
        getMediator().getSellConditionalOrderEntryPanel().getAmountLabel().changeLot(instrument,
            LotAmountChanger.getAmountUnits(instrument));
        getMediator().getBuyConditionalOrderEntryPanel().getAmountLabel().changeLot(instrument,
            LotAmountChanger.getAmountUnits(instrument));
        // From here on, getInstrument and getInstrumentAsString return the new instrument, so the
        // refresh at the end checks the tradability of the new instrument, not the old one.
        getMediator().getWidget().setInstrument(instrument);
        getMediator().getCurrencyPairComboBox().setSelectedInstrument(instrument);

        // Parameters are set before the key so the localized text is formatted with the
        // instrument's primary currency code; for a pair whose primary currency is EUR, the
        // parameter is EUR.
        localizableSellLabel.setTextParams(new Object[] {instrument.getPrimaryJFCurrency().getCurrencyCode()});
        localizableSellLabel.setText("quoter.sell.param");
        localizableBuyLabel.setTextParams(new Object[] {instrument.getPrimaryJFCurrency().getCurrencyCode()});
        localizableBuyLabel.setText("quoter.buy.param");
        getMediator().getSellConditionalOrderEntryPanel().setInstrument(instrument);
        getMediator().getBuyConditionalOrderEntryPanel().setInstrument(instrument);
        // Reapplies submit and tradable state from MarketView for the newly selected instrument.
        refresh();
    }

    @Override
    public void lotAmountUnitsChanged() {
        // The amount units depend on the instrument's type, which is derived from its string form.
        // Both spinners are reset to the default value for that type and unit, so any amount the
        // user typed is replaced.
        InstrumentsType type = InstrumentsType.getType(getInstrumentAsString());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        getMediator().getSellConditionalOrderEntryPanel().getAmountSpinnerComboBox().setValue(LotAmountChanger.getAmountValue(type,
            amountUnits));
        getMediator().getBuyConditionalOrderEntryPanel().getAmountSpinnerComboBox().setValue(LotAmountChanger.getAmountValue(type,
            amountUnits));
        // Slippage is recalculated on both panels after the amounts change.
        getMediator().getSellConditionalOrderEntryPanel().setSlippage();
        getMediator().getBuyConditionalOrderEntryPanel().setSlippage();
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper state) {
        // A null state, or a state without an instrument, is ignored before any comparison is
        // made.
        if (state == null || state.getInstrument() == null) {
            return;
        }

        if (state.getInstrument().equals(getInstrumentAsString())) {
            Instrument instrumentValue = getInstrument();
            // The last tick is pulled from the feed data cache and pushed to the ticker buttons.
            // Nothing is pushed while no tick has been cached for the instrument.
            ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(instrumentValue);
            if (tick != null) {
                getMediator().getTickerButtonsPanel().onTick(instrumentValue, tick);
            }
        }

        // Repeats the same instrument check, so refresh only runs for a market state that belongs
        // to this widget's instrument.
        if (state != null && state.getInstrument() != null
            && state.getInstrument().equals(getInstrumentAsString())) {
            refresh();
        }
    }

    @Override
    public void init(final Set<Instrument> subscribedInstruments) {
        // The Swing update is wrapped in an AWTThreadExecutor, in the same way as in
        // subscriptionChanged.
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    @Override
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap,
                                    final IInstrumentManager instrumentManager, boolean lock) {
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                // resultMap and lock are not used. The full subscribed set is read from the
                // manager when invoke runs.
                updateSubscribedInstruments(instrumentManager.getSubscribedInstruments());
            }

        }.execute();
    }

    @Override
    protected void updateSubscribedInstruments(Set<Instrument> subscribedInstruments) {
        // Every subscription update wipes the data entered on both panels before the superclass
        // processes the new set.
        clearEverything();
        super.updateSubscribedInstruments(subscribedInstruments);
    }

    @Override
    public void instrumentSelected(InstrumentSelectionEvent event) {
        // Unpacks the event into the panel ID and instrument that the private overload filters on.
        instrumentSelected(event.getApplicableId(), event.getInstrument());
    }

    @Override
    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        // Colour changes for other panels are ignored. The bid mode and the ask mode are applied
        // together.
        if (event.getPanelId() != getMediator().getWidget().getOrderWidgetPanelID()) {
            return;
        }
        getMediator().getTickerButtonsPanel().setButtonsMode(
            event.getBidMode(),
            event.getAskMode());
    }

    @Override
    public void quickieOrder(Instrument instrument, OrderSide side) {
        // This widget has no quick-order path, so any call to quickieOrder throws.
        throw new IllegalStateException();
    }

    /**
     * Submit order depending on settings, may need to show order preview dialog or not.
     */
    private void doSubmit(final ConditionalOrderEntryPanel panel, final OrderGroupMessage orderGroup) {
        // Nothing happens when the widget has no instrument string.
        String instrument = getInstrumentAsString();
        if (instrument != null) {
            MarketView marketView = (MarketView) GreedContext.get("marketView");
            // Check if exist valid offer in case of market
            OrderSide side = ProtocolUtils.getOpeningOrder(orderGroup).getSide();
            OfferSide offerSide = (side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID);
            CurrencyOffer bestOffer = marketView.getBestOffer(instrument, offerSide);
            // An absent offer, or an offer without a price, leads to the no-liquidity warning in
            // the else branch instead of a submit.
            if (bestOffer != null && bestOffer.getPrice() != null) {
                try {
                    // The spinner's value in millions is scaled by ONE_MILLION, and that same
                    // amount is written to every order in the group, not just the opening one.
                    final BigDecimal amount =
                        panel.getAmountSpinnerComboBox().getAmountValueInMillions(getInstrument()).multiply(
                            GuiUtilsAndConstants.ONE_MILLION);
                    for (OrderMessage order : orderGroup.getOrders()) {
                        order.setAmount(amount);
                    }
                    // Update price for order
                    ProtocolUtils.getOpeningOrder(orderGroup).setPriceClient(bestOffer.getPrice());
                    // Validation runs after the amount and price are set, so any warnings reflect
                    // the values that will actually be sent.
                    ValidateOrder.OrderValidationBean orderValidationBean = ValidateOrder.getInstance().validateOrder(
                        orderGroup);
                    ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
                    Window parentWindow = GuiUtils.getWindowAncestor(panel);
                    // Both dialogs are built up front, but at most one is shown. Only the warnings
                    // dialog carries the validation result.
                    final OrderConfirmationDialog confirmationDialogWithWarnings =
                        new OrderConfirmationDialog(orderGroup, orderValidationBean,
                            parentWindow, false, false);
                    final OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, parentWindow);
                    // With 1-click on, the order is sent directly unless validation is on and has
                    // produced messages. With 1-click off, a dialog is always shown: the warnings
                    // dialog when validation is on and has messages, otherwise the preview dialog.
                    if (clientForm.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) { // 1-click
                        if (getStorage().restoreOrderValidationOn()) {
                            // 1-click, order validation is on
                            if (!orderValidationBean.getMessages().isEmpty()) {
                                // isOrderSubmited is read right after setVisible returns, and the
                                // panels are cleared only when the dialog reports a submission, so
                                // a cancelled dialog keeps the user's input.
                                confirmationDialogWithWarnings.onMarketState(marketView
                                    .getLastMarketState(instrument));
                                confirmationDialogWithWarnings
                                    .addPreviewInfo(panel.getSelectedSide(), orderGroup);
                                confirmationDialogWithWarnings.setLocationRelativeTo(panel);
                                confirmationDialogWithWarnings.setDeferedTradeLog(false);
                                confirmationDialogWithWarnings.setVisible(true);
                                if (confirmationDialogWithWarnings.isOrderSubmited()) {
                                    clearEverything();
                                }
                            } else {
                                // No dialog is shown. fireOrderEntryAction publishes the order and
                                // clears both panels itself.
                                fireOrderEntryAction(orderGroup, false);
                            }
                        } else {
                            // 1-click, order validation is off
                            fireOrderEntryAction(orderGroup, false);
                        }
                    } else {
                        // Without 1-click, a dialog is always shown; validation only decides which
                        // one.
                        if (getStorage().restoreOrderValidationOn()) {
                            // n-click, order validation is on
                            if (!orderValidationBean.getMessages().isEmpty()) {
                                confirmationDialogWithWarnings
                                    .addPreviewInfo(panel.getSelectedSide(), orderGroup);
                                // Same steps as the 1-click warning branch, with the preview info
                                // and market state set in the opposite order.
                                confirmationDialogWithWarnings.onMarketState(marketView
                                    .getLastMarketState(instrument));
                                confirmationDialogWithWarnings.setLocationRelativeTo(panel);
                                confirmationDialogWithWarnings.setDeferedTradeLog(false);
                                confirmationDialogWithWarnings.setVisible(true);
                                if (confirmationDialogWithWarnings.isOrderSubmited()) {
                                    clearEverything();
                                }
                            } else {
                                // No warnings (or validation off) leaves the plain preview dialog,
                                // which lets the user confirm or cancel before the order goes out.
                                previewDialog.onMarketState(marketView.getLastMarketState(instrument));
                                previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                                previewDialog.setLocationRelativeTo(panel);
                                previewDialog.setDeferedTradeLog(false);
                                previewDialog.setVisible(true);
                                if (previewDialog.isOrderSubmited()) {
                                    clearEverything();
                                }
                            }
                        } else {
                            // n-click, order validation is off
                            previewDialog.onMarketState(marketView.getLastMarketState(instrument));
                            previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                            previewDialog.setLocationRelativeTo(panel);
                            previewDialog.setDeferedTradeLog(false);
                            previewDialog.setVisible(true);
                            if (previewDialog.isOrderSubmited()) {
                                clearEverything();
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // A NumberFormatException thrown anywhere in the try aborts the submit with a
                    // log entry only; the user receives no notification.
                    LOGGER.warn("parsing: " + e.getMessage());
                }
            } else {
                // The warning names the order side and the instrument string, and is published as
                // a WARNING-priority notification.
                String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[] {
                    side.toString(), instrument });
                Notification notification = new Notification(null, message);
                notification.setPriority("WARNING");
                PostMessageAction post = new PostMessageAction(this, notification);
                GreedContext.publishEvent(post);
            }
        }
    }

    /**
     * @return client settings storage
     */
    private ClientSettingsStorage getStorage() {
        // The settings storage is looked up by key on each call, so the validation setting is read
        // fresh for every submit.
        return (ClientSettingsStorage) GreedContext.get("settingsStorage");
    }

    /**
     * Fire action to process order, may be deferred or not.
     */
    void fireOrderEntryAction(OrderGroupMessage orderGroup, boolean defered) {
        // The external system ID is stamped on the group before the action is published. Both
        // panels are then cleared right after publishing, whatever the outcome of the order.
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
        clearEverything();
    }

    /**
     * Reset enabled and tradable for instruments.
     */
    @Override
    public void refresh() {
        // When MarketView has no state for the instrument, the widget is handled as
        // TRADING_TEMPORARY_BLOCKED and untradable until a state arrives.
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());
        if (instrumentState != null) {
            setSubmitEnabled(instrumentState.getState());
            setTradable(instrumentState.getState() == TradabilityState.TRADING_ALLOWED);
        } else {
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
            setTradable(false);
        }
    }

    /**
     * Sets submit button enable or disable according to the
     * given <code>tradability</code> state.
     *
     * @param tradability an instance of {@link TradabilityState}
     */
    @Override
    public void setSubmitEnabled(final TradabilityState tradability) {
        // Both panels receive the same state, and the superclass is then told about the
        // tradability of the current instrument.
        getMediator().getSellConditionalOrderEntryPanel().setSubmitEnabled(tradability);
        getMediator().getBuyConditionalOrderEntryPanel().setSubmitEnabled(tradability);
        processInstrumentTradibility(getInstrument(), tradability);
    }

    public void setTradable(boolean tradable) {
        // The ask and bid buttons always receive the same flag.
        getMediator().getTickerButtonsPanel().getAskButton().setTradable(tradable);
        getMediator().getTickerButtonsPanel().getBidButton().setTradable(tradable);
    }

    /**
     * Toggle extended functionality to make stop orders visible or invisible.
     *
     * @param visible TRUE if stop orders should be visible and editable.
     */
    @Override
    public void setStopOrdersVisible(boolean visible) {
        // Applies the same visibility to both the sell and buy entry panels.
        getMediator().getSellConditionalOrderEntryPanel().setStopOrdersVisible(visible);
        getMediator().getBuyConditionalOrderEntryPanel().setStopOrdersVisible(visible);
    }

    /**
     * Reset everything - clear filled data on both entry panels.
     */
    @Override
    public void clearEverything() {
        // Called after a confirmed dialog submit, after a direct submit, and on every subscription
        // update.
        getMediator().getSellConditionalOrderEntryPanel().clearEverything();
        getMediator().getBuyConditionalOrderEntryPanel().clearEverything();
    }

    /**
     * Try to set default labels for stop condition labels.
     */
    @Override
    public void setDefaultStopConditionLabels() {
        // Both panels are asked for their default stop-condition labels with the flag set to true.
        getMediator().getSellConditionalOrderEntryPanel().setDefaultStopConditionLabels(true);
        getMediator().getBuyConditionalOrderEntryPanel().setDefaultStopConditionLabels(true);
    }
}
