/*
 * Binds an instant-order widget's controls (currency pair combo box, tick buttons, amount spinner,
 * market depth panel) to platform services through the mediator, and turns tick-button clicks into
 * one-click market orders. decorate wires the components, registers this object with eight
 * listener sources and then shows the widget's current instrument; dispose removes the same eight
 * registrations. Incoming ticks, tradability updates and account info are cached in lastTick,
 * lastTradabilityState and lastAccountState, and each event recomputes submit and tick-button
 * enablement from all three. quickieOrder builds an order group and passes it through max-amount
 * validation and submitOrder, which either publishes it directly or shows a confirmation dialog.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant.decorator;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMouseListener;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.instant.mediator.InstantOrderWidgetMediator;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;
import com.dalralix.dds2.greed.service.handler.instrument.selection.InstrumentSelectionEvent;
import com.dalralix.dds2.greed.service.handler.instrument.ticks.IInstrumentTickManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateListener;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateManager;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.AccountState;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantOrderWidgetDecorator extends AbstractMarketDecorator
        implements InstrumentListener, IInstrumentSelectionListener, IMarketStateListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstantOrderWidgetDecorator.class);

    /**
     * The mediator is stored first because every decorate step reads it. The closing lines apply
     * the currently selected tick-button color mode once, since onTickButtonColorChanged otherwise
     * runs only when the mode changes.
     */
    @Override
    public void decorate(AbstractMarketMediator mediator) {
        this.mediator = mediator;
        decorateCurrencyPairComboBox();
        decoratePlaceBidOfferButtons();
        decorateTickButtons();
        subscribe();
        decorateTickButtonsTimer();
        showDefault();
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = tickButtonColorController.getSelectedColorMode();
        onTickButtonColorChanged(new TickButtonColorEvent(colorMode));
    }

    @Override
    protected Instrument getInstrument() {
        return getMediator().getWidget().getInstrument();
    }

    /**
     * String form of the widget's instrument, used to match the string instrument field of status
     * updates and market-state wrappers.
     */
    @Override
    protected String getInstrumentAsString() {
        return getMediator().getWidget().getInstrument().toString();
    }

    @Override
    protected InstantOrderWidgetMediator getMediator() {
        return (InstantOrderWidgetMediator) mediator;
    }

    /**
     * Selects the widget's own instrument so all components start consistent; the place bid/offer
     * panel is hidden whenever spread markup is active.
     */
    private void showDefault() {
        performInstrumentSelection(getMediator().getWidget().getInstrument());

        mediator.getPlaceBidOfferPanel().setVisible(!GreedContext.hasSpreadMarkup());
    }

    /**
     * Each registration here has a matching removal in dispose; a listener added here without
     * being removed there would keep this decorator reachable after the widget is gone.
     */
    @Override
    protected void subscribe() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.subscribe(this);
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);
        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);
        IMarketStateManager marketStateController = GreedContext.getMarketStateAWTManager();
        marketStateController.addListener(this);
        InstrumentSubscriptionUtils.addInstrumentListener(this);
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);
        IInstrumentTickManager instrumentTickManager = GreedContext.getInstrumentTickManager();
        instrumentTickManager.addListener(this);
        GreedContext.getAccountInfoMessageAWTManager().addListener(this);
    }

    /**
     * Unsubscribing happens before the null check so a decorator whose mediator was never set or
     * already cleared still detaches from every source. A second call therefore unregisters again
     * and then returns at the check.
     */
    @Override
    public void dispose() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.unsubscribe(this);
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);
        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);
        IMarketStateManager marketStateController = GreedContext.getMarketStateAWTManager();
        marketStateController.removeListener(this);
        InstrumentSubscriptionUtils.removeInstrumentListener(this);
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);
        IInstrumentTickManager instrumentTickManager = GreedContext.getInstrumentTickManager();
        instrumentTickManager.removeListener(this);
        GreedContext.getAccountInfoMessageAWTManager().removeListener(this);

        if (mediator == null) { // avoid NPE on dispose
            return;
        }

        // Detaches the amount holders from both tick buttons before the mediator reference is
        // dropped.
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);

        mediator.getMarketDepthPanel().dispose();
        this.mediator = null;
    }

    @Override
    protected void decorateTickButtons() {
        super.decorateTickButtons();

        // One listener instance is shared by the ask and bid buttons.
        MouseListener mouseListener = new TickButtonColorMouseListener();
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }

    /**
     * Updates for other instruments are ignored. The new state is cached, then submit enablement
     * and tick buttons are recomputed with the cached tick and account state; market depth is
     * shown only for TRADING_ALLOWED, so any other state, including null, hides it.
     */
    @Override
    public void updateTradability(final InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            lastTradabilityState = getTradabilityStateFrom(message);

            ITick lastTick = getLastTick();
            AccountState lastAccountState = getLastAccountState();
            setSubmitEnabled(lastTradabilityState, lastTick, lastAccountState);
            checkTickButtons(lastTradabilityState, lastTick, lastAccountState);
            setMarketDepthVisible(lastTradabilityState == TradabilityState.TRADING_ALLOWED);
        }
    }

    /**
     * Pushes the instrument into the tick buttons, amount spinner, amount label, market depth lot
     * units, widget and combo box, then rebuilds enablement and market depth for it.
     */
    private void performInstrumentSelection(Instrument instrument) {
        mediator.getTickerButtonsPanel().setInstrument(instrument);
        mediator.getAmountSpinnerComboBox().changeSelectedInstrument(instrument);
        mediator.getAmountLabel().setInstrumentsType(InstrumentsType.getType(instrument));
        mediator.getMarketDepthPanel().changeLot(LotAmountChanger.getAmountUnits(instrument));
        getMediator().getWidget().setInstrument(instrument);
        mediator.getCurrencyPairComboBox().setSelectedInstrument(instrument);

        // Cleared before the lookups below so the tick and tradability state cached for the
        // previous instrument do not carry over to the new one.
        lastTick = null;
        lastTradabilityState = null;

        ITick tick = getLastTick();
        TradabilityState tradabilityState = getTradabilityState();
        // With a tick available, onTickReceived does the enablement work and also feeds the tick
        // to the buttons; without one, enablement is computed directly with a null tick.
        if (tick != null) {
            onTickReceived(instrument, tick);
        } else {
            AccountState lastAccountState = getLastAccountState();
            setSubmitEnabled(tradabilityState, null, lastAccountState);
            checkTickButtons(tradabilityState, null, lastAccountState);
        }
        setMarketDepthVisible(tradabilityState == TradabilityState.TRADING_ALLOWED);

        // Replays the last known market state of the new instrument into the market depth panel.
        MarketView marketView = GreedContext.getMarketView();
        onMarketState(marketView.getLastMarketState(getInstrumentAsString()));
    }

    @Override
    public void lotAmountUnitsChanged() {
        mediator.getMarketDepthPanel().changeLot(LotAmountChanger.getAmountUnits(getInstrument()));
    }

    /**
     * A null state is passed through; a non-null state is used only when its instrument matches
     * this widget's.
     */
    @Override
    public void onMarketState(CurrencyMarketWrapper state) {
        if (state == null || state.getInstrument().equals(getInstrumentAsString())) {
            getMediator().getMarketDepthPanel().onMarketState(state);
        }
    }

    /**
     * The update is handed to the AWT thread, since it changes Swing components and this method
     * may be called from another thread.
     */
    public void init(Set<Instrument> subscribedInstruments) {
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * The subscribed set is read on the calling thread and only the Swing update is deferred to
     * the AWT thread; the result map, last ticks and waitForTicks are not used.
     */
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap,
                                    IInstrumentManager instrumentManager,
                                    Collection<CurrencyMarket> lastTicks,
                                    boolean waitForTicks) {
        final Set<Instrument> subscribedInstruments = instrumentManager.getSubscribedInstruments();
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * Events carry the ID of the order widget panel they target; events for other panels return
     * early.
     */
    @Override
    public void instrumentSelected(InstrumentSelectionEvent event) {
        Long orderWidgetPanelID = event.getApplicableId();
        Instrument instrument = event.getInstrument();

        if (getMediator().getWidget().getOrderWidgetPanelID() != orderWidgetPanelID.longValue()) {
            return;
        }

        if (instrument == null) {
            return;
        }

        // Returns when both the widget and the combo box already show this instrument, so a
        // selection that changes nothing does not reset caches or rebuild components.
        if (instrument.equals(getMediator().getWidget().getInstrument())
                && instrument.equals(mediator.getCurrencyPairComboBox().getSelectedInstrument())) {
            return;
        }

        performInstrumentSelection(instrument);
    }

    /**
     * Places a market order for the side clicked. A BUY is priced from the best ASK offer and a
     * SELL from the best BID; with no offer or no price, a warning notification is published and
     * nothing is sent.
     */
    @Override
    public void quickieOrder(Instrument instrument, OrderSide side) {
        if (instrument == null) {
            return;
        }
        final String instrumentS = instrument.toString();

        // Must run on the event dispatch thread. An invalid amount editor puts the tick buttons
        // into the AMOUNT_VALUE_IS_NULL state and aborts.
        GuiUtilsAndConstants.ensureEventDispatchThread();
        if (!mediator.getAmountSpinnerComboBox().validateEditor()) {
            mediator.getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);
            return;
        }

        MarketView marketView = GreedContext.getMarketView();

        OfferSide offerSide = side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID;
        final CurrencyOffer bestOffer = marketView.getBestOffer(instrumentS, offerSide);

        if (bestOffer == null || bestOffer.getPrice() == null) {
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[]{side.toString(),
                    instrumentS});
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");

            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
            return;
        }

        BigDecimal price = bestOffer.getPrice();

        // The opening order takes the group's ID, so the group must be created before the order.
        final OrderGroupMessage orderGroup = new OrderGroupMessage();
        orderGroup.setTimestamp(System.currentTimeMillis());
        orderGroup.setInstrument(instrumentS);

        final OrderMessageExt openingOrder = new OrderMessageExt();

        openingOrder.setOrderGroupId(orderGroup.getOrderGroupId());
        openingOrder.setInstrument(instrumentS);
        openingOrder.setDirection(OrderDirection.OPEN);
        openingOrder.setSide(side);
        openingOrder.setPriceClient(price);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("priceClient:" + openingOrder.getPriceClient());
        }

        // A failure reading the amount is logged and the order is abandoned.
        BigDecimal amountValue;
        try {
            amountValue = mediator.getAmountSpinnerComboBox().getAmountValueInUnits();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return;
        }

        final BigDecimal amount = amountValue;
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext
                .get(GreedContext.SETTINGS_STORAGE);

        // Optional slippage: the stored value for the instrument type is multiplied by the pip
        // value to get a price distance, e.g. 3 with pip value 0.0001 gives a trailing limit of
        // 0.0003. An exception here is logged and the order continues without a trailing limit.
        if (clientSettingsStorage.restoreApplySlippageMarketOrders()) {
            try {
                BigDecimal trailingLimit = clientSettingsStorage.restoreSlippage(InstrumentsType.getType(getInstrument()));
                trailingLimit = trailingLimit.multiply(BigDecimal.valueOf(getInstrument().getPipValue()));
                openingOrder.setPriceTrailingLimit(trailingLimit);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        openingOrder.setAmount(amount);

        // An order without an external ID gets a generated label.
        if (openingOrder.getExternalSysId() == null) {
            String tagForOrder = StratUtils.generateLabel();
            openingOrder.setExternalSysId(tagForOrder);
        }

        List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
        orders.add(openingOrder);

        // The list may gain default stop-loss and take-profit orders besides the opening order
        // before it is attached to the group.
        OrderUtils.addDefaultStopLossAndTakeProfitToMarketGroup(openingOrder, orders);
        orderGroup.setOrders(orders);

        // Submission happens only from the callback, after the spinner's max-amount check has let
        // the order through.
        mediator.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitOrder(orderGroup);
            }
        });
    }

    /**
     * Three outcomes: with validation on and at least one message, a confirmation dialog showing
     * the validation result; otherwise, with the one-click checkbox ticked, immediate non-deferred
     * submission; otherwise a preview dialog. Both dialogs get the instrument's last market state
     * and are placed relative to the widget.
     */
    private void submitOrder(OrderGroupMessage orderGroup) {
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        boolean validationEnabled = storage.restoreOrderValidationOn();
        ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateMarketOrder(orderGroup);

        if (validationEnabled && !result.getMessages().isEmpty()) {
            OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result, GuiUtils.getWindowAncestor(
                    getMediator().getWidget()), false, false);
            validationDialog.onMarketState(GreedContext.getMarketView().getLastMarketState(getInstrumentAsString()));
            validationDialog.setLocationRelativeTo(getMediator().getWidget());
            validationDialog.addPreviewInfo(orderGroup);
            validationDialog.setDeferedTradeLog(false);
            validationDialog.setVisible(true);

        } else {
            if (gui.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
                fireOrderEntryAction(orderGroup, false);

            } else {
                OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, GuiUtils.getWindowAncestor(getMediator()
                        .getWidget()));
                previewDialog.addPreviewInfo(orderGroup);
                previewDialog.onMarketState(GreedContext.getMarketView().getLastMarketState(getInstrumentAsString()));
                previewDialog.setLocationRelativeTo(getMediator().getWidget());
                previewDialog.setDeferedTradeLog(false);
                previewDialog.setVisible(true);
            }
        }
    }

    /**
     * Assigns external system IDs to the group before publishing, then sends it as an
     * OrderEntryAction event with the given deferred flag.
     */
    void fireOrderEntryAction(OrderGroupMessage orderGroup, boolean defered) {
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
    }

    /**
     * Bid and ask buttons each get their own mode from the event.
     */
    @Override
    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
    }

    /**
     * Ticks for any instrument other than the widget's are dropped. The tick is cached before the
     * buttons are updated so later tradability or account events reuse it.
     */
    @Override
    public void onTickReceived(Instrument instrument, ITick tick) {
        if (getInstrument() != instrument) {
            return;
        }

        this.lastTick = tick;
        TradabilityState tradabilityState = getTradabilityState();
        AccountState lastAccountState = getLastAccountState();
        getMediator().getTickerButtonsPanel().onTick(instrument, tick);
        setSubmitEnabled(tradabilityState, tick, lastAccountState);
        checkTickButtons(tradabilityState, tick, lastAccountState);
    }

    @Override
    public Instrument getListenedInstrument() {
        return getInstrument();
    }

    /**
     * A null message clears the cached account state, and enablement is recomputed with that null
     * state.
     */
    @Override
    public void onAccountInfo(final AccountInfoMessage accountInfo) {
        this.lastAccountState = accountInfo != null ? accountInfo.getState() : null;
        setSubmitEnabled(getTradabilityState(), getLastTick(), lastAccountState);
        checkTickButtons(getTradabilityState(), getLastTick(), lastAccountState);
    }

}
