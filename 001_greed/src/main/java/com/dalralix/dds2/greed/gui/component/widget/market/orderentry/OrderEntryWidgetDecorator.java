/*
 * Connects an order-entry widget's controls to platform services and turns clicks into published
 * order groups. decorate fills in the controls through the mediator and registers this object with
 * seven services: instrument selection, tradability, lot units, market state, instrument
 * subscription, tick-button colour and conditional-order state. It then shows the widget's current
 * instrument. Tick-button clicks go through quickieOrder and submitOrder, and the conditional
 * panel's submit goes through doSubmit; both end in a dialog or in fireOrderEntryAction.
 * Market-state and tradability events flow into refresh and setSubmitEnabled, which enable the
 * place buttons and show or hide the no-trade alert. dispose undoes each registration and drops
 * the mediator, so any later call that uses the mediator would fail.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.orderentry;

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
import com.dalralix.dds2.greed.agent.strategy.StratUtils;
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
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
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
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates one order-entry widget and also acts as its listener for instrument subscription,
 * instrument selection and conditional-order widget state; the other services call it through
 * listener types inherited from the base class.
 */
public class OrderEntryWidgetDecorator extends AbstractMarketDecorator implements InstrumentListener, IInstrumentSelectionListener,
        ConditionalOrderWidgetStateListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderEntryWidgetDecorator.class);

    /**
     * The mediator is stored first because every decorate helper reads it. Listeners are
     * registered before showDefault, so the subscription that instrumentSelected may start can
     * already report back here. The last step fires the stored colour mode for this group so the
     * tick buttons start in that mode.
     */
    @Override
    public void decorate(AbstractMarketMediator mediator) {
        this.mediator = mediator;
        decorateCurrencyPairComboBox();
        decoratePlaceBidOfferButtons();
        decorateTickButtons();
        decorateConditionalOrderEntryPanel();
        subscribe();
        decorateTickButtonsTimer();
        showDefault();
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = tickButtonColorController.getModeForPanel(getMediator().getGroupId());
        tickButtonColorController.fireColorChanged(getMediator().getGroupId(), colorMode);
    }

    /**
     * Feeds the widget's own instrument through the normal selection path. refresh is called
     * separately because instrumentSelected returns early when the widget and the combo box
     * already show that instrument, and the tradability state must still be applied.
     */
    private void showDefault() {
        instrumentSelected(getMediator().getWidget().getOrderWidgetPanelID(), getMediator().getWidget().getInstrument());
        refresh();
    }

    /**
     * Narrows the inherited mediator field; the mediator must be an OrderEntryWidgetMediator,
     * otherwise this cast throws ClassCastException. It returns null after dispose.
     */
    @Override
    protected OrderEntryWidgetMediator getMediator() {
        return ((OrderEntryWidgetMediator) mediator);
    }

    @Override
    protected void subscribe() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.subscribe(this);

        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);

        InstrumentSubscriptionUtils.addInstrumentListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController = GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.addListener(this);
    }

    @Override
    public void dispose() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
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

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController = GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.removeListener(this);

        getMediator().getTickerButtonsPanel().getBidButton().setAmountHolder(null);
        getMediator().getTickerButtonsPanel().getAskButton().setAmountHolder(null);

        getMediator().getMarketDepthPanel().dispose();
        getMediator().getCurrencyPairComboBox().dispose();

        mediator = null;
    }

    @Override
    protected Instrument getInstrument() {
        return getMediator().getWidget().getInstrument();
    }

    @Override
    protected String getInstrumentAsString() {
        return getInstrument().toString();
    }

    @Override
    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.fireInstrumentSelected(getMediator().getWidget().getOrderWidgetPanelID(), selectedInstrument);
    }

    @Override
    public void quickieOrder(Instrument instrument, final OrderSide side) {
        if (instrument == null)
            return;
        String instrumentS = instrument.toString();
        // Reads Swing components, so it must run on the event dispatch thread.
        GuiUtilsAndConstants.ensureEventDispatchThread();
        // An invalid amount editor puts the tick buttons into their null-amount state and nothing
        // is sent.
        if (!getMediator().getAmountSpinnerComboBox().validateEditor()) {
            getMediator().getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);
            return;
        }
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        // A buy fills against the ask and a sell against the bid.
        OfferSide offerSide = side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID;
        CurrencyOffer bestOffer = marketView.getBestOffer(instrumentS, offerSide);
        if (bestOffer != null && bestOffer.getPrice() != null) {

            BigDecimal bestPrice = bestOffer.getPrice();
            // The group is created before the opening order so its id can be copied onto that
            // order.
            final OrderGroupMessage orderGroup = new OrderGroupMessage();
            orderGroup.setTimestamp(System.currentTimeMillis());
            orderGroup.setInstrument(instrumentS);
            OrderMessageExt openingOrder = new OrderMessageExt();
            openingOrder.setOrderGroupId(orderGroup.getOrderGroupId());
            openingOrder.setInstrument(instrumentS);
            openingOrder.setDirection(OrderDirection.OPEN);
            openingOrder.setSide(side);

            openingOrder.setPriceClient(bestPrice);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("priceClient:" + openingOrder.getPriceClient());
            }
            BigDecimal amountValue;
            // Any failure converting the spinner value is logged and ends the method, so no order
            // is built from an unknown amount.
            try {
                amountValue = getMediator().getAmountSpinnerComboBox().getAmountValueInMillions(instrument).multiply(GuiUtilsAndConstants.ONE_MILLION);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                return;
            }
            BigDecimal amount = amountValue;
            ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
            // When slippage applies to all market orders, the trailing limit is slippage times pip
            // value, for example 3 × 0.0001 = 0.0003. If this fails, the error is logged and the
            // order goes on without a trailing limit.
            if (storage.restoreApplySlippageToAllMarketOrders()) {
                try {
                    BigDecimal trailingLimit = storage.restoreSlippage(InstrumentsType.getType(getInstrument())).multiply(
                            BigDecimal.valueOf(getInstrument().getPipValue()));
                    openingOrder.setPriceTrailingLimit(trailingLimit);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
            openingOrder.setAmount(amount);
            // assign a generated external system id if none is set
            if (openingOrder.getExternalSysId() == null) {
                String tagForOrder = StratUtils.generateLabel();
                openingOrder.setExternalSysId(tagForOrder);
            }
            // add default stop loss and take profit orders to the market group
            List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
            orders.add(openingOrder);
            OrderUtils.addDefaultStopLossAndTakeProfitToMarketGroup(openingOrder, orders);
            orderGroup.setOrders(orders);
            // submitOrder runs only from this listener, so whether the order goes ahead is decided
            // by the spinner's max-amount check.
            getMediator().getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    submitOrder(orderGroup, side);
                }
            });
        } else {
            // The no-liquidity text takes the side and the instrument as arguments and is
            // published as a warning notification.
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[] { side.toString(),
                instrumentS });
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");
            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
        }
    }

    /**
     * Picks one of three outcomes. With validation on and at least one validation message, a
     * validation dialog opens. Otherwise, with the one-click box ticked, the group is published
     * straight away with no dialog. In every other case a preview dialog opens. The validation
     * result is computed even when validation is off.
     */
    private void submitOrder(final OrderGroupMessage orderGroup, OrderSide side) {
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        boolean validationEnabled = storage.restoreOrderValidationOn();
        ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateMarketOrder(orderGroup);
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        String instrumentString = getInstrumentAsString();
        Window window = GuiUtils.getWindowAncestor(getMediator().getWidget());
        // Validation is on and the validator reported at least one message, so the validation
        // dialog is shown before anything is sent.
        if (validationEnabled && !result.getMessages().isEmpty()) {
            OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result, window, false, false);
            validationDialog.onMarketState(marketView.getLastMarketState(instrumentString));
            validationDialog.setLocationRelativeTo(getMediator().getWidget());
            validationDialog.addPreviewInfo(side, orderGroup);
            validationDialog.setDeferedTradeLog(false);
            validationDialog.setVisible(true);
        } else if (gui.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
            fireOrderEntryAction(orderGroup, false);
        } else {
            OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, window);
            previewDialog.addPreviewInfo(side, orderGroup);
            previewDialog.onMarketState(marketView.getLastMarketState(instrumentString));
            previewDialog.setLocationRelativeTo(getMediator().getWidget());
            previewDialog.setDeferedTradeLog(false);
            previewDialog.setVisible(true);
        }
    }

    /**
     * Package-private entry point that publishes a group: ext sys ids are set for the group before
     * the OrderEntryAction event is published, and the deferred flag is passed through unchanged.
     */
    void fireOrderEntryAction(OrderGroupMessage orderGroup, boolean defered) {
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
    }

    @Override
    public void lotAmountUnitsChanged() {
        InstrumentsType type = InstrumentsType.getType(getInstrument());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);
        getMediator().getAmountSpinnerComboBox().setValue(amountValue);
        getMediator().getMarketDepthPanel().changeLot(amountUnits);
        getMediator().getConditionalOrderEntryPanel().setSlippage();
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper state) {
        if (state != null && state.getInstrument() != null) {
            if (state.getInstrument().equals(getInstrumentAsString())) {
                ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
                // The feed may have no tick yet, in which case the tick buttons keep their current
                // values.
                if (tick != null) {
                    getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
                }
                getMediator().getMarketDepthPanel().onMarketState(state);
            }
        } else if (state == null) {
            getMediator().getMarketDepthPanel().onMarketState(null);
        }
        if (state == null || (state.getInstrument() != null && state.getInstrument().equals(getInstrumentAsString()))) {
            refresh();
        }
    }

    @Override
    protected void refresh() {
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());
        if (instrumentState != null) {
            setSubmitEnabled(instrumentState.getState());
            boolean tradingAllowed = instrumentState.getState() == TradabilityState.TRADING_ALLOWED;
            setMarketDepthVisible(tradingAllowed);
        } else {
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
            setMarketDepthVisible(false);
        }
        checkTickButtons();
    }

    @Override
    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        if (event.getPanelId() != getMediator().getWidget().getOrderWidgetPanelID())
            return;
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
    }

    @Override
    public void updateTradability(final InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());

            checkTickButtons();
            setMarketDepthVisible(message.getState() == TradabilityState.TRADING_ALLOWED);
        }
    }

    @Override
    public void setSubmitEnabled(TradabilityState state) {
        getMediator().getConditionalOrderEntryPanel().setSubmitEnabled(state);
        boolean tradeAllowed = (state == TradabilityState.TRADING_ALLOWED);
        processInstrumentTradibility(getInstrument(), state);
        mediator.getPlaceBidButton().setEnabled(tradeAllowed);
        mediator.getPlaceOfferButton().setEnabled(tradeAllowed);
        switch (state) {
        case TRADING_RESTRICTED:
            mediator.getAlertText().setText("trade.restricted");
            break;
        case TRADING_TEMPORARY_BLOCKED:
            if (GreedContext.isLive() && !GreedContext.IS_KAKAKU_LABEL) {
                mediator.getAlertText().setTextParams(new Object[] { GuiUtilsAndConstants.LABEL_PHONE });
            } else {
                mediator.getAlertText().setTextParams(null);
            }
            mediator.getAlertText().setText(getTRADE_TEMPORARY_BLOCKED());
            break;
        default:
            break;
        }
        mediator.getNoTradeAlertPanel().setVisible(!tradeAllowed);
    }

    @Override
    public void instrumentSelected(InstrumentSelectionEvent event) {
        instrumentSelected(event.getApplicableId(), event.getInstrument());
    }

    private void instrumentSelected(Long orderWidgetPanelID, final Instrument instrument) {
        // The feed subscription is made before the panel-id check, so a selection in any panel
        // subscribes the instrument.
        if (!InstrumentSubscriptionUtils.isInstrumentSubscribed(instrument)) {
            InstrumentSubscriptionUtils.subscribe(instrument);
        }
        if (getMediator().getWidget().getOrderWidgetPanelID() != orderWidgetPanelID) {
            return;
        }
        if (instrument == null)
            return;
        // When the widget and the combo box already show this instrument, nothing needs redoing
        // and the method returns.
        if (instrument.equals(getMediator().getWidget().getInstrument())
                && instrument.equals(getMediator().getCurrencyPairComboBox().getSelectedInstrument())) {
            return;
        }
        getMediator().getTickerButtonsPanel().setInstrument(instrument);
        getMediator().getAmountSpinnerComboBox().changeSelectedInstrument(instrument);
        getMediator().getAmountLabel().changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
        getMediator().getMarketDepthPanel().changeLot(LotAmountChanger.getAmountUnits(instrument));
        // The widget's instrument must be set before the snapshot lookup below, because
        // getInstrument and getInstrumentAsString read it from the widget.
        getMediator().getWidget().setInstrument(instrument);
        getMediator().getCurrencyPairComboBox().setSelectedInstrument(instrument);
        getMediator().getConditionalOrderEntryPanel().setInstrument(instrument);
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        CurrencyMarketWrapper marketState;
        if (getInstrument() == null) {
            marketState = null;
        } else {
            // Uses the current snapshot entry so that onMarketState updates the buttons, depth and
            // tradability at once, without waiting for the next market update.
            marketState = (CurrencyMarketWrapper) marketView.getCurrencyMarketSnapshot().get(getInstrumentAsString());
        }
        onMarketState(marketState);
    }

    @Override
    public void init(final Set<Instrument> subscribedInstruments) {
        new AWTThreadExecutor() {

            @Override
            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }

        }.execute();
    }

    @Override
    public void subscriptionChanged(final Map<Instrument, InstrumentSubscriptionResult> resultMap,
                                    final IInstrumentManager instrumentManager, boolean lock) {
        new AWTThreadExecutor() {

            @Override
            protected void invoke() {
                Set<Instrument> subscribedInstruments = instrumentManager.getSubscribedInstruments();
                updateSubscribedInstruments(subscribedInstruments);
            }

        }.execute();
    }

    @Override
    protected void updateSubscribedInstruments(Set<Instrument> subscribedInstruments) {
        getMediator().getConditionalOrderEntryPanel().clearEverything();
        super.updateSubscribedInstruments(subscribedInstruments);
    }

    private void decorateConditionalOrderEntryPanel() {

        final ConditionalOrderEntryPanel conditionalOrderEntryPanel = getMediator().getConditionalOrderEntryPanel();
        conditionalOrderEntryPanel.setSubmitActionListener(new SubmitActionListener() {

            @Override
            public void submitButtonPressed(final OrderGroupMessage ogm) {
                if (conditionalOrderEntryPanel.getAmountSpinnerComboBox().validateEditor()) {
                    conditionalOrderEntryPanel.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doSubmit(conditionalOrderEntryPanel, ogm);
                        }
                    });
                }
            }
        });
        conditionalOrderEntryPanel.setEntryCheckBoxActonListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkTickButtons();
            }
        });
    }

    private void doSubmit(ConditionalOrderEntryPanel panel, OrderGroupMessage orderGroup) {
        // Sets the panel's amount on every order in the group, so 1.2 in millions puts 1,200,000
        // on the opening order and on every other order in it. It prices the opening order at the
        // best opposite offer and validates the group. Both dialogs are built, but at most one is
        // shown.
        String instrument = getInstrumentAsString();
        if (instrument == null)
            return;
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        // The side is taken from the group's opening order, not from the panel.
        OrderSide side = ProtocolUtils.getOpeningOrder(orderGroup).getSide();
        OfferSide offerSide = side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID;
        CurrencyOffer bestOffer = marketView.getBestOffer(instrument, offerSide);
        if (bestOffer != null && bestOffer.getPrice() != null) {
            try {
                BigDecimal amount = panel.getAmountSpinnerComboBox().getAmountValueInMillions(getInstrument()).multiply(GuiUtilsAndConstants.ONE_MILLION);
                for (OrderMessage order : orderGroup.getOrders()) {
                    order.setAmount(amount);
                }
                ProtocolUtils.getOpeningOrder(orderGroup).setPriceClient(bestOffer.getPrice());
                ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateOrder(orderGroup);
                ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
                Window window = GuiUtils.getWindowAncestor(panel);
                OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result, window, false, false);
                OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, window);
                // In one-click mode a dialog appears only when validation is on and reports
                // messages; otherwise the group is published and the panel cleared at once.
                if (clientForm.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
                    if (getStorage().restoreOrderValidationOn()) {
                        if (!result.getMessages().isEmpty()) {
                            validationDialog.onMarketState(marketView.getLastMarketState(instrument));
                            validationDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                            validationDialog.setLocationRelativeTo(panel);
                            validationDialog.setDeferedTradeLog(false);
                            validationDialog.setVisible(true);
                            // The panel is cleared only when the dialog reports the order as
                            // submitted once setVisible has returned.
                            if (validationDialog.isOrderSubmited()) {
                                panel.clearEverything();
                            }
                        } else {
                            fireOrderEntryAction(orderGroup, false);
                            panel.clearEverything();
                        }
                    } else {
                        fireOrderEntryAction(orderGroup, false);
                        panel.clearEverything();
                    }
                } else if (getStorage().restoreOrderValidationOn()) {
                    if (!result.getMessages().isEmpty()) {
                        validationDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                        validationDialog.onMarketState(marketView.getLastMarketState(instrument));
                        validationDialog.setLocationRelativeTo(panel);
                        validationDialog.setDeferedTradeLog(false);
                        validationDialog.setVisible(true);
                        if (validationDialog.isOrderSubmited()) {
                            panel.clearEverything();
                        }
                    } else {
                        previewDialog.onMarketState(marketView.getLastMarketState(instrument));
                        previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                        previewDialog.setLocationRelativeTo(panel);
                        previewDialog.setDeferedTradeLog(false);
                        previewDialog.setVisible(true);
                        if (previewDialog.isOrderSubmited()) {
                            panel.clearEverything();
                        }
                    }
                } else {
                    previewDialog.onMarketState(marketView.getLastMarketState(instrument));
                    previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                    previewDialog.setLocationRelativeTo(panel);
                    previewDialog.setDeferedTradeLog(false);
                    previewDialog.setVisible(true);
                    if (previewDialog.isOrderSubmited()) {
                        panel.clearEverything();
                    }
                }
            } catch (NumberFormatException ex) {
                LOGGER.warn("parsing: " + ex.getMessage());
            }
        } else {
            // Same no-liquidity warning as quickieOrder, using the opening order's side.
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[] { side.toString(),
                instrument });
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");
            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
        }
    }

    /**
     * Read on each call from the shared context, so the latest one-click and validation settings
     * apply.
     */
    private ClientSettingsStorage getStorage() {
        return (ClientSettingsStorage) GreedContext.get("settingsStorage");
    }

    @Override
    public void setStopOrdersVisible(boolean b) {
        getMediator().getConditionalOrderEntryPanel().setStopOrdersVisible(b);
    }

    @Override
    public void clearEverything() {
        getMediator().getConditionalOrderEntryPanel().clearEverything();
    }

    @Override
    public void setDefaultStopConditionLabels() {
        getMediator().getConditionalOrderEntryPanel().setDefaultStopConditionLabels(true);
    }

    @Override
    protected void decorateTickButtons() {
        super.decorateTickButtons();
        MouseListener mouseListener = new TickButtonColorMouseListener(getMediator().getGroupId());
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }

}
