/*
 * Drives a new-order dialog built around a conditional order entry panel, reaching its widgets and
 * initial values through a NewOrderEditPanelMediator. decorate stores the mediator, wires the tick
 * buttons, the submit and cancel listeners and a window listener, registers with five GreedContext
 * controllers, fills the widgets for the dialog's instrument and fires the initial tick button
 * colour. A submit must pass the editor check and the maximum-amount check. doSubmit then writes
 * the best market price and the spinner amount onto the order group, and either publishes an
 * OrderEntryAction at once or shows a validation or preview dialog first. Market, tradability, lot
 * unit and colour events update the widgets only when they concern this dialog. closeDialog tears
 * the dialog down and calls dispose, which unregisters every listener and clears the mediator, so
 * later closes do nothing.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.neworder;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.orders.SubmitActionListener;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.conditional.ConditionalOrderWidgetStateListener;
import com.dalralix.dds2.greed.service.handler.conditional.IConditionalOrderWidgetStateController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds2.greed.util.SLogger7071;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewOrderEditPanelDecorator extends AbstractMarketDecorator implements ConditionalOrderWidgetStateListener    {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewOrderEditPanelDecorator.class);

    @Override
    public void decorate(final AbstractMarketMediator mediator) {
        this.mediator = mediator;

        decorateTickButtons();
        decorateConditionalOrderEntryPanel();
        decorateDialog();
        subscribe();
        showDefault();
        // init tickButtons color
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = tickButtonColorController.getModeForPanel(getMediator().getGroupId());
        tickButtonColorController.fireColorChanged(getMediator().getGroupId(), colorMode);
    }

    /**
     * Both the closing and the closed event route to closeDialog. closeDialog disposes the dialog
     * itself, which raises windowClosed again later, and the null-mediator guard there turns that
     * second call into a no-op.
     */
    private void decorateDialog() {
        getMediator().getDialog().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                closeDialog();
            }
        });
    }

    /**
     * Fills the widgets for the dialog's instrument and locks the entry price and stop direction
     * to the values the mediator was initialised with. refresh then sets the submit state from the
     * current tradability. instrumentSelected skips the widget update when the combo box already
     * shows that instrument.
     */
    private void showDefault() {
        instrumentSelected(getMediator().getGroupId(), getInstrument());
        getMediator().getConditionalOrderEntryPanel().lockEntryPriceAndStopDirection(getMediator().getInitStopDirection(),
                getMediator().getInitStopPrice(), getMediator().isInitLimit());
        refresh();
    }

    @Override
    protected NewOrderEditPanelMediator getMediator() {
        return (NewOrderEditPanelMediator)mediator;
    }

    @Override
    protected void decorateTickButtons() {
        // Clears the amount holder on both the ask and the bid button; in this dialog the order
        // amount is read from the entry panel's spinner in doSubmit.
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
    }

    private void decorateConditionalOrderEntryPanel() {
        final ConditionalOrderEntryPanel conditionalOrderEntryPanel = getMediator().getConditionalOrderEntryPanel();
        // Submitting passes two gates. First the spinner editor must validate. Then doSubmit is
        // reached only from inside the callback handed to validateMaxAmount.
        conditionalOrderEntryPanel.setSubmitActionListener(new SubmitActionListener() {

            @Override
            public void submitButtonPressed(final OrderGroupMessage ogm) {
                if (!conditionalOrderEntryPanel.getAmountSpinnerComboBox().validateEditor()) {
                    return;
                }
                conditionalOrderEntryPanel.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        try {
                            // The diagnostic trace is built only while SLogger7071 reports logging
                            // active. It describes the first order of the group, and any field
                            // that is missing or empty is written as a bare key.
                            if(SLogger7071.isLogActive()) {
                                List<OrderMessageExt> orders = ogm.getOrders();
                                OrderMessageExt openingOrder = null;
                                if(orders != null && orders.size() > 0) {
                                    openingOrder = orders.get(0);
                                }
                                // The buffer comes from the shared STRING_BUFFER holder, so it is
                                // cleared first to drop text left from an earlier record.
                                StringBuffer SB = (StringBuffer) SLogger7071.STRING_BUFFER.get();
                                SB.delete(0, SB.length());
                                OrderSide side = null;
                                String externalSysId = null;
                                BigDecimal amount = null;
                                String instrument = null;
                                if(openingOrder != null) {
                                    side = openingOrder.getSide();
                                    externalSysId = openingOrder.getExternalSysId();
                                    amount = openingOrder.getAmount();
                                    instrument = openingOrder.getInstrument();
                                }
                                SB.append("externalSysId=");
                                if(!ObjectUtils.isNullOrEmpty(externalSysId)) {
                                    SB.append(externalSysId);
                                }
                                SB.append(", instrument=");
                                if(!ObjectUtils.isNullOrEmpty(instrument)) {
                                    SB.append(instrument.toString());
                                }
                                SB.append(", amount=");
                                if(!ObjectUtils.isNullOrEmpty(amount)) {
                                    SB.append(amount);
                                }
                                SB.append(", side=");
                                if(!ObjectUtils.isNullOrEmpty(side)) {
                                    SB.append(side);
                                }
                                // The time stamp carried by the callback's event is logged as
                                // clickTime, and the current time at this point as
                                // mousePressedTime.
                                if(event != null) {
                                    long whenTime = event.getWhen();
                                    long currentTime = System.currentTimeMillis();
                                    SB.append(", clickTime=");
                                    SB.append(SLogger7071.getCurrentTimeAsString(whenTime));
                                    SB.append(", mousePressedTime=");
                                    SB.append(SLogger7071.getCurrentTimeAsString(currentTime));
                                }
                                SLogger7071.add(SLogger7071.ISSUE.JFOREX_7071, this, SLogger7071.LogName.ORDER_SUBMIT_IN_EDT_CHART, SB, true);
                            }
                        } catch(Exception e) {
                            // Any failure while building the trace is logged and swallowed so that
                            // the submit below still runs.
                            LOGGER.error(e.getMessage(), e);
                        }
                        doSubmit(conditionalOrderEntryPanel, ogm);
                    }
                });
            }
        });
        // Cancel closes the dialog without sending anything.
        conditionalOrderEntryPanel.setCancelActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                closeDialog();
            }
        });
    }

    /**
     * Nothing is changed on the orders until a best price exists. When there is no offer, or the
     * offer has no price, a localized WARNING notification naming the side and instrument is
     * posted and the dialog stays open. Otherwise the spinner amount goes onto every order in the
     * group and the best price onto the opening order only, before ValidateOrder runs on the
     * group.
     */
    private void doSubmit(final ConditionalOrderEntryPanel panel, final OrderGroupMessage orderGroup) {
        OrderSide side = ProtocolUtils.getOpeningOrder(orderGroup).getSide();

        // For example, a BUY opening order is priced against the best ASK, and any other side
        // against the best BID.
        OfferSide offerSide = side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID;
        MarketView marketView = (MarketView)GreedContext.get("marketView");
        CurrencyOffer bestOffer = marketView.getBestOffer(getInstrumentAsString(), offerSide);
        if (bestOffer == null || bestOffer.getPrice() == null) {
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[]{side.toString(), getInstrument()});
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");
            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
            return;
        }

        // The editor is validated again here because this method reads the amount straight from
        // the spinner.
        if (!panel.getAmountSpinnerComboBox().validateEditor()) {
            return;
        }

        try {
            // The spinner yields an amount in millions for the instrument, which is scaled by
            // ONE_MILLION before it is stored on the orders.
            BigDecimal amount = panel.getAmountSpinnerComboBox().getAmountValueInMillions(getInstrument()).multiply(GuiUtilsAndConstants.ONE_MILLION);//convert to common values

            for (OrderMessage order : orderGroup.getOrders()) {
                order.setAmount(amount);
            }

            ProtocolUtils.getOpeningOrder(orderGroup).setPriceClient(bestOffer.getPrice());

            // Whether the result carries messages decides below if the validation dialog is shown.
            ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateOrder(orderGroup);

            ClientForm clientForm = (ClientForm)GreedContext.get("clientGui");
            // Both dialogs are created up front, but at most one is shown. With one-click on:
            // validation setting on and messages present shows the validation dialog, and every
            // other case sends at once via fireOrderEntryAction. With one-click off: validation on
            // and messages present shows the validation dialog, and every other case shows the
            // preview dialog.
            OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result,
                getMediator().getDialog(), false, false);
            OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, getMediator().getDialog());
            if (clientForm.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
                ClientSettingsStorage settings = (ClientSettingsStorage)GreedContext.get("settingsStorage");
                if (settings.restoreOrderValidationOn()) {
                    if (!result.getMessages().isEmpty()) {
                        validationDialog.onMarketState(marketView.getLastMarketState(getInstrumentAsString()));
                        validationDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                        validationDialog.setLocationRelativeTo(getMediator().getDialog());
                        validationDialog.setDeferedTradeLog(false);
                        validationDialog.setVisible(true);
                        // The dialog's submitted flag is read right after setVisible. This edit
                        // dialog closes only when that flag is set; otherwise it stays open for
                        // further editing.
                        if (validationDialog.isOrderSubmited()) {
                            closeDialog();
                        }
                    } else {
                        fireOrderEntryAction(orderGroup, false);
                    }
                } else {
                    fireOrderEntryAction(orderGroup, false);
                }
            } else {
                ClientSettingsStorage settings = (ClientSettingsStorage)GreedContext.get("settingsStorage");
                if (settings.restoreOrderValidationOn()) {
                    if (!result.getMessages().isEmpty()) {
                        validationDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                        validationDialog.onMarketState(marketView.getLastMarketState(getInstrumentAsString()));
                        validationDialog.setLocationRelativeTo(getMediator().getDialog());
                        validationDialog.setDeferedTradeLog(false);
                        validationDialog.setVisible(true);
                        if (validationDialog.isOrderSubmited()) {
                            closeDialog();
                        }
                    } else {
                        previewDialog.onMarketState(marketView.getLastMarketState(getInstrumentAsString()));
                        previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                        previewDialog.setLocationRelativeTo(getMediator().getDialog());
                        previewDialog.setDeferedTradeLog(false);
                        previewDialog.setVisible(true);
                        if (previewDialog.isOrderSubmited()) {
                            closeDialog();
                        }
                    }
                } else {
                    previewDialog.onMarketState(marketView.getLastMarketState(getInstrumentAsString()));
                    previewDialog.addPreviewInfo(panel.getSelectedSide(), orderGroup);
                    previewDialog.setLocationRelativeTo(getMediator().getDialog());
                    previewDialog.setDeferedTradeLog(false);
                    previewDialog.setVisible(true);
                    if (previewDialog.isOrderSubmited()) {
                        closeDialog();
                    }
                }
            }
        } catch (NumberFormatException ex) {
            // An amount that cannot be parsed only logs a warning; nothing is sent and the dialog
            // stays open.
            LOGGER.warn("parsing: " + ex.getMessage());
        }
    }

    /**
     * Reached from cancel, window closing, window closed and after a send. dispose sets mediator
     * to null, so only the first call does the teardown and later calls stop at the guard. The
     * entry panel's lines are removed before the dialog is hidden and disposed.
     */
    private void closeDialog() {
        // possible method can fire more then once
        if (mediator == null) {
            return;
        }
        getMediator().getConditionalOrderEntryPanel().removeAllLines();
        getMediator().getDialog().setVisible(false);
        getMediator().getDialog().dispose();
        dispose();
    }

    /**
     * Calls PlatformInitUtils.setExtSysIdForOrderGroup on the group before the OrderEntryAction is
     * published, and then closes the dialog, so the decorator is disposed once this returns. Every
     * call within this class passes false for defered.
     */
    public void fireOrderEntryAction(final OrderGroupMessage orderGroup, final boolean defered) {
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
        closeDialog();
    }

    @Override
    protected void subscribe() {
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController = GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.addListener(this);
    }

    @Override
    public void dispose() {
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.removeListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);

        IConditionalOrderWidgetStateController conditionalOrderWidgetStateController = GreedContext.getConditionalOrderWidgetStateController();
        conditionalOrderWidgetStateController.removeListener(this);

        mediator = null;
    }

    @Override
    protected Instrument getInstrument() {
        return getMediator().getDialog().getInstrument();
    }

    @Override
    protected String getInstrumentAsString() {
        return getMediator().getDialog().getInstrument().toString();
    }

    @Override
    protected void fireInstrumentSelected(final Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.fireInstrumentSelected(getMediator().getGroupId(), selectedInstrument);
    }

    @Override
    public void quickieOrder(final Instrument instrument, final OrderSide side) {
        // do nothing
    }    
    
    @Override
    public void lotAmountUnitsChanged() {
        InstrumentsType type = InstrumentsType.getType(getInstrument());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);
        getMediator().getAmountSpinnerComboBox().setValue(amountValue);

        getMediator().getConditionalOrderEntryPanel().setSlippage();
    }

    @Override
    public void onMarketState(final CurrencyMarketWrapper state) {
        if (state != null && state.getInstrument() != null && state.getInstrument().equals(getInstrumentAsString())) {

            ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
            if (tick != null) {
                getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
            }   
        }

        if (state == null || (state.getInstrument() != null && state.getInstrument().equals(getInstrumentAsString()))) {
            refresh();
        }
    }

    @Override
    protected void refresh() {
        // check if instrument state changes

        MarketView marketView = (MarketView)GreedContext.get("marketView");
        // The instrument's last status comes from MarketView. With no status yet, the panel is
        // given TRADING_TEMPORARY_BLOCKED. checkTickButtons then updates the buttons.
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());
        if (instrumentState != null) {
            setSubmitEnabled(instrumentState.getState());
        } else {
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
        }
        checkTickButtons();
    }

    @Override
    public void setSubmitEnabled(final TradabilityState state) {
        // The same state goes both to the entry panel's submit control and to
        // processInstrumentTradibility for the current instrument.
        getMediator().getConditionalOrderEntryPanel().setSubmitEnabled(state);
        processInstrumentTradibility(getInstrument(), state);
    }

    @Override
    public void onTickButtonColorChanged(final TickButtonColorEvent event) {
        // Only events whose panel id is 0 are applied; every other panel id is ignored, whatever
        // this dialog's group id is.
        if (event.getPanelId() != 0L ) {
            return;
        }
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
    }

    @Override
    public void updateTradability(final InstrumentTradabilityStateEvent event) {
        // Tradability events for other instruments are ignored. For this instrument the submit
        // state and tick buttons are updated as in refresh, but from the event's state rather than
        // from MarketView.
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            checkTickButtons();
        }
    }

    @Override
    public void setStopOrdersVisible(final boolean b) {
        getMediator().getConditionalOrderEntryPanel().setStopOrdersVisible(b);
    }

    @Override
    public void clearEverything() {
        getMediator().getConditionalOrderEntryPanel().clearEverything();
    }

    @Override
    public void setDefaultStopConditionLabels() {
    }

    /**
     * Ignores other groups and null instruments. It also returns early when the instrument is
     * already both the dialog's instrument and the combo box selection. Otherwise it pushes the
     * instrument to the ticker, amount spinner, amount label, combo box and entry panel, then
     * refreshes. For example, called from showDefault with the dialog's own instrument, the
     * widgets are updated only if the combo box shows a different one.
     */
    private void instrumentSelected(final Long orderWidgetPanelID, Instrument instrument) {
        if (getMediator().getGroupId() != orderWidgetPanelID) {
            return;
        }
        if (instrument == null) {
            return;
        }

        if (instrument.equals(getInstrument())) {
            if (instrument.equals(getMediator().getCurrencyPairComboBox().getSelectedInstrument())) {
                return;
            }
        }

        getMediator().getTickerButtonsPanel().setInstrument(instrument);
        getMediator().getAmountSpinnerComboBox().changeSelectedInstrument(instrument);

        getMediator().getAmountLabel().changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
        getMediator().getCurrencyPairComboBox().setSelectedInstrument(instrument);
        getMediator().getConditionalOrderEntryPanel().setInstrument(instrument);
        refresh();
    }

}
