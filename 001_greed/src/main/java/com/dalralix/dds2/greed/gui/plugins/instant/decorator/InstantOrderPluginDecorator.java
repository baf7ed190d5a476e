/*
 * Connects an instant-order plugin's widgets (currency combo, bid/ask tick buttons, amount spinner
 * and market depth panel), reached through a mediator, to the application-wide instrument,
 * tradability, lot-unit, market-state, subscription and tick-color event sources, and places
 * market orders from tick button clicks. decorate must run first: it stores the mediator,
 * decorates the components, registers the listeners and pushes the plugin's stored instrument and
 * color mode. Incoming events are filtered by group id or instrument string before they touch the
 * widgets. quickieOrder builds an order group at the best opposite price, and submitOrder sends it
 * through a validation dialog, directly when one-click trading is on, or through a preview dialog.
 * dispose removes every listener added in subscribe and clears the mediator, so nothing may be
 * called on the decorator afterwards.
 */
package com.dalralix.dds2.greed.gui.plugins.instant.decorator;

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
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMouseListener;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenu;
import com.dalralix.dds2.greed.gui.docking.popup.RefreshAction;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;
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
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantOrderPluginDecorator extends AbstractMarketDecorator implements InstrumentListener, IInstrumentSelectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstantOrderPluginDecorator.class);




    /**
     * Components are decorated before the listeners are registered, and showDefault runs last, so
     * the stored instrument and color mode go through the same handlers as later events.
     */
    public void decorate(InstantOrderPluginMediator mediator) {
        this.mediator = mediator;

        decorateCurrencyPairComboBox();
        decoratePlaceBidOfferButtons();
        decorateTickButtons();
        decorateMarketDepth();

        subscribe();

        decorateTickButtonsTimer();

        showDefault();
    }

    private void decorateMarketDepth() {
        //popup menu with checkbox
        final DockablePopupMenu popupMenu = new DockablePopupMenu();
        // The checkbox means "auto width", the inverse of the panel's widthAdjustedByUser flag, so
        // selecting it sets that flag to false.
        final CommonCheckBoxMenuItem adjustWidthMenuItem = new CommonCheckBoxMenuItem("menu.item.auto.width");
        adjustWidthMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getMediator().getMarketDepthPanel().setWidthAdjustedByUser(!adjustWidthMenuItem.isSelected());
            }
        });
        popupMenu.add(adjustWidthMenuItem);
        // Each time the popup refreshes, the checkbox is set again from the plugin's stored
        // autoColumnWidth, so it reflects changes made by resizing columns by hand.
        popupMenu.addRefreshAction(new RefreshAction() {
            public void refresh() {
                adjustWidthMenuItem.setSelected(getMediator().getPlugin().isAutoColumnWidth());
            }
        });

        //show the popup on the popup trigger anywhere in the market depth panel
        MouseAdapter marketDepthMouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            // Swing reports the popup trigger on press on some platforms and on release on others,
            // so both handlers call this check.
            private void maybeShowPopup(MouseEvent e) {
                if (!e.isPopupTrigger()) return;
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        };
        // The listener is attached to every sub-component, so a right-click anywhere in the depth
        // panel opens the menu.
        getMediator().getMarketDepthPanel().addMouseListenerToAll(marketDepthMouseAdapter);

        //listen for widthAdjustedByUser changes
        getMediator().getMarketDepthPanel().addPropertyChangeListenerToHeader("widthAdjustedByUser",
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The plugin stores the inverse of the flag: a user resize (true) turns auto
                    // width off. The cast expects a non-null Boolean new value.
                    getMediator().getPlugin().setAutoColumnWidth(!(Boolean) evt.getNewValue());
                }
            });
    }

    protected Instrument getInstrument() {
        return getMediator().getPlugin().getInstrument();
    }

    @Override
    protected String getInstrumentAsString() {
        return getMediator().getPlugin().getInstrument().toString();
    }

    @Override
    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.fireInstrumentSelected(getMediator().getGroupId(), selectedInstrument);
    }

    @Override
    protected InstantOrderPluginMediator getMediator() {
        return (InstantOrderPluginMediator) mediator;
    }

    /**
     * If the plugin and combo already show the stored instrument, instrumentSelected returns
     * early, so refresh is also called here. The color event is fired for this group id and comes
     * back through onTickButtonColorChanged, which applies the mode to the buttons.
     */
    private void showDefault() {
        instrumentSelected(getMediator().getGroupId(), getInstrument());
        refresh();

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = getMediator().getPlugin().getTickButtonColorMode();
        tickButtonColorController.fireColorChanged(mediator.getGroupId(), colorMode);
    }

    /**
     * Every registration here has a matching removal in dispose; a listener added here must also
     * be removed there.
     */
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
    }

    /**
     * Undoes subscribe, detaches both tick buttons from their amount holder and disposes the depth
     * panel. With mediator set to null, any later callback or order call would fail.
     */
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

        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);

        mediator.getMarketDepthPanel().dispose();

        mediator = null;
    }

    protected void decorateTickButtons() {
        super.decorateTickButtons();

        // One listener instance, bound to this group id, serves both the ask and bid buttons.
        MouseListener mouseListener = new TickButtonColorMouseListener(getMediator().getGroupId());
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }

    /**
     * Only status messages for this plugin's instrument apply. The submit state follows the
     * tradability state, and the depth panel is shown only while the state is TRADING_ALLOWED.
     */
    public void updateTradability(InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            checkTickButtons();

            setMarketDepthVisible(message.getState() == TradabilityState.TRADING_ALLOWED);
        }
    }

    /**
     * Returns early for another group, for a null instrument, or when both the plugin and the
     * combo already hold the instrument; a mismatch in either one leads to a full update. A null
     * id would throw on unboxing. The buttons, amount spinner, amount label and depth panel switch
     * to the new instrument and its lot units before the plugin and combo store it, and refresh
     * runs last.
     */
    private void instrumentSelected(Long orderWidgetPanelID, Instrument instrument) {
        if (getMediator().getGroupId() != orderWidgetPanelID.longValue()) {
            return;
        }

        if (instrument == null) {
            return;
        }

        if (instrument.equals(getMediator().getPlugin().getInstrument()) && instrument.equals(mediator.getCurrencyPairComboBox().getSelectedInstrument())) {
            return;
        }

        mediator.getTickerButtonsPanel().setInstrument(instrument);
        mediator.getAmountSpinnerComboBox().changeSelectedInstrument(instrument);
        mediator.getAmountLabel().changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));

        mediator.getMarketDepthPanel().changeLot(LotAmountChanger.getAmountUnits(instrument));

        getMediator().getPlugin().setInstrument(instrument);

        mediator.getCurrencyPairComboBox().setSelectedInstrument(instrument);

        refresh();
    }

    @Override
    public void lotAmountUnitsChanged() {
        // Works out the instrument's type, the lot units now chosen for it, and the default amount
        // in those units. It overwrites the spinner value, so an amount the user typed is
        // replaced.
        InstrumentsType type = InstrumentsType.getType(getInstrument());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);
        getMediator().getAmountSpinnerComboBox().setValue(amountValue);
        mediator.getMarketDepthPanel().changeLot(amountUnits);
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper state) {
        // There are three cases. A state for this instrument updates the tick buttons from the
        // last cached tick (skipped when none exists) and then the depth panel. A null state
        // clears the depth panel. A state for another instrument, or one with no instrument, is
        // ignored.
        if (state != null && state.getInstrument() != null) {
            if (state.getInstrument().equals(getInstrumentAsString())) {
                ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
                if (tick != null) {
                    getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
                }
                getMediator().getMarketDepthPanel().onMarketState(state);
            }
        } else if (state == null) {
            getMediator().getMarketDepthPanel().onMarketState(null);
        }
    }

    /**
     * Both subscription callbacks move the update onto the AWT event thread before they touch
     * Swing components.
     */
    public void init(final Set<Instrument> subscribedInstruments) {
        new AWTThreadExecutor() {
            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * The result map and lock flag are not used; the full subscribed set is read again from the
     * manager.
     */
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> resultMap,
        final IInstrumentManager instrumentManager, boolean lock) {
        new AWTThreadExecutor() {
            protected void invoke() {
                Set<Instrument> subscribedInstruments = instrumentManager.getSubscribedInstruments();
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * Must run on the event dispatch thread. A buy takes the best ask and a sell takes the best
     * bid. It returns without placing an order when the instrument is null, the amount editor is
     * invalid, there is no priced offer, or the amount cannot be converted.
     */
    @Override
    public void quickieOrder(Instrument instrument, final OrderSide side) {
        if (instrument == null) {
            return;
        }

        String instrumentS = instrument.toString();

        GuiUtilsAndConstants.ensureEventDispatchThread();

        // An invalid amount switches the ticker panel to the AMOUNT_VALUE_IS_NULL state instead of
        // sending anything.
        if (!mediator.getAmountSpinnerComboBox().validateEditor()) {
            mediator.getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);
            return;
        }

        MarketView marketView = (MarketView) GreedContext.get("marketView");
        OfferSide offerSide = (side == OrderSide.BUY) ? OfferSide.ASK : OfferSide.BID;
        final CurrencyOffer bestOffer = marketView.getBestOffer(instrumentS, offerSide);

        // With no liquidity on the needed side, a WARNING notification naming the side and
        // instrument is published, and no order is built.
        if (bestOffer == null || bestOffer.getPrice() == null) {
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[]{side.toString(), instrumentS});
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");
            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
            return;
        }

        BigDecimal bestPrice = bestOffer.getPrice();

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

        // The spinner amount in millions is scaled to units, so 0.5 million becomes 500000. A
        // conversion error is logged and the order is abandoned.
        BigDecimal amount;
        try {
            amount = mediator.getAmountSpinnerComboBox().getAmountValueInMillions(instrument)
                .multiply(GuiUtilsAndConstants.ONE_MILLION);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return;
        }
        ClientSettingsStorage storage = (ClientSettingsStorage)GreedContext.get("settingsStorage");
        // When slippage applies to all market orders, the trailing limit is the stored slippage in
        // pips times the pip value; 3 pips at a pip value of 0.0001 gives 0.0003. If this fails,
        // the error is logged and the order goes on without a limit.
        if (storage.restoreApplySlippageToAllMarketOrders()){
            try {
                BigDecimal trailingLimit = storage.restoreSlippage(InstrumentsType.getType(getInstrument())).multiply(BigDecimal.valueOf(getInstrument().getPipValue()));
                openingOrder.setPriceTrailingLimit(trailingLimit);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }

        }
        openingOrder.setAmount(amount);
        // An opening order with no external id gets a generated label.
        if (openingOrder.getExternalSysId() == null){
            String tagForOrder = StratUtils.generateLabel();
            openingOrder.setExternalSysId(tagForOrder);
        }
        final List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
        orders.add(openingOrder);
        // The default stop-loss and take-profit orders may be appended to the same list, after the
        // opening order.
        OrderUtils.addDefaultStopLossAndTakeProfitToMarketGroup(openingOrder, orders);
        orderGroup.setOrders(orders);
        // submitOrder is passed to validateMaxAmount as a callback instead of being called
        // directly, so the order goes on only when that listener fires.
        mediator.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                submitOrder(orderGroup, side);
            }
        });
    }

    /**
     * There are three routes. When validation is on and produced messages, a validation dialog
     * opens. Otherwise, if one-click trading is checked, the order is sent directly. Otherwise a
     * preview dialog opens. Both dialogs get the last market state for the plugin's instrument,
     * are placed over the ticker panel, and have deferred trade logging turned off.
     */
    private void submitOrder(final OrderGroupMessage orderGroup, final OrderSide side) {
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        boolean validationEnabled = storage.restoreOrderValidationOn();
        ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateMarketOrder(orderGroup);
        MarketView marketView = (MarketView)GreedContext.get("marketView");
        String instrumentString = getInstrumentAsString();

        Window window = GuiUtils.getWindowAncestor(getMediator().getTickerButtonsPanel());

        if ((validationEnabled) && (!result.getMessages().isEmpty())) {
            OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result, window, false, false);
            validationDialog.onMarketState(marketView.getLastMarketState(instrumentString));
            validationDialog.setLocationRelativeTo(getMediator().getTickerButtonsPanel());
            validationDialog.addPreviewInfo(side, orderGroup);
            validationDialog.setDeferedTradeLog(false);
            validationDialog.setVisible(true);
        } else if (gui.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
                fireOrderEntryAction(orderGroup, false);
        } else {
            OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, window);
            previewDialog.addPreviewInfo(side, orderGroup);
            previewDialog.onMarketState(marketView.getLastMarketState(instrumentString));
            previewDialog.setLocationRelativeTo(getMediator().getTickerButtonsPanel());
            previewDialog.setDeferedTradeLog(false);
            previewDialog.setVisible(true);
        }
    }

    /**
     * Package-private so dialogs or helpers in this package can send the group. External ids are
     * set on the group before the OrderEntryAction is published; submitOrder passes defered as
     * false.
     */
    void fireOrderEntryAction(final OrderGroupMessage orderGroup, boolean defered) {
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
    }


    @Override
    public void instrumentSelected(InstrumentSelectionEvent event) {
        // The event's applicable id serves as the group id checked by the private overload.
        instrumentSelected(event.getApplicableId(), event.getInstrument());
    }

    @Override
    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        // Only events for this panel's group apply. The bid and ask modes go to the buttons, and
        // the combined mode is stored in the plugin so showDefault can restore it.
        if (event.getPanelId() != getMediator().getGroupId()) {
            return;
        }

        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
        getMediator().getPlugin().setTickButtonColorMode(event.getMode());
    }

}
