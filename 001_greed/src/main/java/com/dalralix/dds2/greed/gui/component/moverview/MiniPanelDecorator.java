/*
 * Drives a mini market panel for one instrument. It wires the panel's buttons and subscribes to
 * tradability, market-state, tick-button color and lot-unit controllers, then uses their events to
 * enable or disable trading controls and refresh the tick buttons. decorate must run first because
 * it stores the mediator that every other method reads, and dispose removes the same four
 * listeners and clears it. A quickie order is priced at the best opposite offer and may get a
 * trailing limit from slippage. It is then published directly in one-click mode, or shown in a
 * confirmation dialog that the mediator keeps so later market updates can reach it.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMouseListener;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.OrderMessageUtils;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.SLogger7071;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiniPanelDecorator extends AbstractMarketDecorator {
    private static final Logger LOGGER = LoggerFactory.getLogger(MiniPanelDecorator.class);
    
    @Override
    public void decorate(final AbstractMarketMediator mediator) {
        // Stored first because every decorate step below and every listener callback reads the
        // mediator.
        this.mediator = mediator;
        
        decoratePlaceBidOfferButtons();
        decorateTickButtons();
        
        // Registers this decorator with four controllers, and dispose undoes each registration.
        subscribe();
        
        decorateTickButtonsTimer();
        
        // Applies the current tradability and last market state so the panel is correct before any
        // event arrives.
        refresh();
        
        // Re-fires the stored color mode for this panel's group so onTickButtonColorChanged
        // applies it, though that handler only acts on panel id 0.
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = tickButtonColorController.getModeForPanel(mediator.getGroupId());
        tickButtonColorController.fireColorChanged(mediator.getGroupId(), colorMode);

        mediator.getTickerButtonsPanel().setInstrument(getInstrument());
    }
    
    @Override
    protected MiniPanelMediator getMediator() {
        // The cast assumes decorate was given a MiniPanelMediator, and any other mediator type
        // throws ClassCastException here.
        return (MiniPanelMediator) mediator;
    }
    
    @Override
    protected void subscribe() {
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);
        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);
        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);
    }

    @Override
    public void dispose() {
        // unsubscribe
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);
        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.removeListener(this);
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);
        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);
        
        // drop dependencies
        if (null == mediator) {
            return;
        }
        
        // Clearing the amount holders and the mediator drops this decorator's references to the
        // panel's components.
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);
        mediator = null;
    }
    
    @Override
    protected Instrument getInstrument() {
        // Built from the same panel string as getInstrumentAsString, so both views of the
        // instrument always agree.
        return Instrument.fromString(getMediator().getMiniPanel().getInstrument());
    }
    
    @Override
    protected String getInstrumentAsString() {
        return getMediator().getMiniPanel().getInstrument();
    }
    
    @Override
    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        // This decorator does not support instrument selection, and any call throws.
        throw new IllegalStateException("Illegal method call");
    }
    
    @Override
    public void quickieOrder(final Instrument instrument, final OrderSide side) {
        if (null == instrument) {
            return;
        }
        
        // Invalid editor text aborts silently before any order is built.
        if (!mediator.getAmountSpinnerComboBox().validateEditor()) {
            return;
        }
        
        final MarketView marketView = (MarketView) GreedContext.get("marketView");
        final ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        
        // Create order group
        final OrderGroupMessage orderGroup = new OrderGroupMessage();
        orderGroup.setTimestamp(System.currentTimeMillis());
        orderGroup.setInstrument(instrument.toString());
        
        // Create open order
        final OrderMessageExt openingOrder = new OrderMessageExt();
        openingOrder.setOrderGroupId(orderGroup.getOrderGroupId());
        openingOrder.setInstrument(instrument.toString());
        openingOrder.setDirection(OrderDirection.OPEN);
        openingOrder.setSide(side);
        
        // A buy is priced at the ask and a sell at the bid, and with no offer or no price no order
        // is built.
        OfferSide offerSide = (side == OrderSide.BUY ? OfferSide.ASK : OfferSide.BID);
        CurrencyOffer bestOffer = marketView.getBestOffer(instrument.toString(), offerSide);
        if (bestOffer == null || bestOffer.getPrice() == null) {
            return;
        }
        openingOrder.setPriceClient(bestOffer.getPrice());
        
        BigDecimal amountValue;
        
        try {
            // Converts the spinner's value in millions into units. Any exception, such as
            // unparsable input, is logged and aborts the order.
            amountValue = mediator.getAmountSpinnerComboBox().getAmountValueInMillions(instrument).multiply(GuiUtilsAndConstants.ONE_MILLION);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return;
        }
        
        // Slippage applies when the panel checkbox or the global setting is on and the spinner
        // holds a value. The trailing limit is pips times pip value, so 5 pips with a pip value of
        // 0.0001 gives 0.0005.
        if ((getMediator().getSlippageCheck().isSelected() || storage.restoreApplySlippageToAllMarketOrders()) && getMediator().getSlippageSpinner() != null && getMediator().getSlippageSpinner().getValue() != null) {
            BigDecimal maxSlippage = (BigDecimal) getMediator().getSlippageSpinner().getValue();
            BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue()).stripTrailingZeros();
            BigDecimal trailingLimit = maxSlippage.multiply(pipValue);
            openingOrder.setPriceTrailingLimit(trailingLimit);
        }
        
        openingOrder.setAmount(amountValue);
        
        final List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
        orders.add(openingOrder);
        // The opening order goes in first, and default stop-loss and take-profit orders may be
        // appended after it.
        OrderUtils.addDefaultStopLossAndTakeProfitToMarketGroup(openingOrder, orders);
        orderGroup.setOrders(orders);
        
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        
        // In one-click mode there is no confirmation, and the callback publishes the order only
        // after the max-amount check passes.
        if (gui.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
            
            mediator.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    fireOrderEntryAction(orderGroup, e);
                }
            });
            
            
            
        } else {
            
            // The dialog is stored in the mediator so onMarketState can push price updates to it
            // while it is visible.
            Window window = GuiUtils.getWindowAncestor(getMediator().getMiniPanel());
            final OrderConfirmationDialog confDialog = new OrderConfirmationDialog(orderGroup, window);
            getMediator().setConfirmationDialog(confDialog);
            
            addPreviewInfo(confDialog, side);
            
            // Seeds the dialog with the latest market state before it is shown.
            confDialog.onMarketState(marketView.getLastMarketState(instrument.toString()));
            confDialog.setDeferedTradeLog(true);
            confDialog.setLocationRelativeTo(getMediator().getMiniPanel());
            
            // The dialog opens only when the max-amount validation calls back.
            mediator.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    confDialog.setVisible(true);
                }
            });
        }
        
    }
    
    
    private void fireOrderEntryAction(final OrderGroupMessage orderGroup, final ActionEvent event) {
        // Diagnostic logging is wrapped so that any failure in it is only logged and the order is
        // still submitted.
        try {
            if (SLogger7071.isLogActive()) {
                String instrument = orderGroup.getInstrument();
                
                StringBuffer SB = SLogger7071.STRING_BUFFER.get();
                // The buffer is shared per thread through STRING_BUFFER and reused, so it must be
                // emptied before each message.
                SB.delete(0, SB.length());//reset
                
                SB.append("just after actionPerformed");
                
                if (!ObjectUtils.isNullOrEmpty(instrument)) {
                    SB.append(", instrument=").append(instrument);
                }
                
                if (event != null) {
                    // Logs the click timestamp from the event alongside the time this callback
                    // actually runs.
                    final long whenTime = event.getWhen();//click action timestamp
                    final long currentTime = System.currentTimeMillis();

                    SB.append(", clickTime=").append(SLogger7071.getCurrentTimeAsString(whenTime));
                    SB.append(", mousePressedTime=").append(SLogger7071.getCurrentTimeAsString(currentTime));
                }

                SLogger7071.add(SLogger7071.ISSUE.JFOREX_7071, this,
                        SLogger7071.LogName.ORDER_SUBMIT_IN_EDT_MARKET_OVERVIEW, SB, true);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        
        // The external system id is set before publishing, so the published action carries it.
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);

        // Publishing the action hands the group to whatever handles OrderEntryAction, with this
        // decorator as the source.
        final OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, false);
        GreedContext.publishEvent(orderEntryAction);
    }
    
    private void addPreviewInfo(OrderConfirmationDialog dialog, OrderSide side) {
        final String instrument = getInstrumentAsString();
        
        // A slippage line is added below only when the panel reports a non-null slippage text.
        String slippageVal = getMediator().getMiniPanel().getSlippageAmount();
        
        // Uses the same millions-to-units conversion as quickieOrder, so the preview matches the
        // submitted amount.
        BigDecimal amountInUnits = mediator.getAmountSpinnerComboBox().getAmountValueInMillions(Instrument.fromString(instrument))
                .multiply(GuiUtilsAndConstants.ONE_MILLION);
        final String localizedSide = side == OrderSide.BUY ? LocalizationManager.getText("combo.side.buy") : LocalizationManager.getText("combo.side.sell");

        // The first preview line shows the localized side, the formatted amount and the
        // instrument's display name.
        dialog.getAlertsPanel().add(new JLocalizableLabel("preview.first.line", new Object[]{localizedSide, OrderMessageUtils.getAmountPreviewInfo(amountInUnits, Instrument.fromString(instrument)), InstrumentUtils.getName(instrument)}));

        if (null != slippageVal) {
            String[] slippArr = { slippageVal };
            JLocalizableLabel slippLabel = new JLocalizableLabel("preview.slippage.line", slippArr);
            dialog.getAlertsPanel().add(slippLabel);
        }
    }

    @Override
    public void onMarketState(final CurrencyMarketWrapper state) {
        // States for other instruments are ignored, since each panel shows a single instrument.
        if (state == null || state.getInstrument() == null) {
            return;
        }
        if(!state.getInstrument().equals(getInstrumentAsString())){
            return;
        }
        // The ticker buttons are refreshed from the feed's last cached tick rather than from the
        // state itself.
        ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
        if (tick != null) {
            getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
        }
        // The state is forwarded to the stored confirmation dialog only while it is visible, which
        // also skips an old, closed dialog.
        if (getMediator().getConfirmationDialog() != null && getMediator().getConfirmationDialog().isVisible()) {
            getMediator().getConfirmationDialog().onMarketState(state);
        }
    }
    
    @Override
    public void lotAmountUnitsChanged() {
        // Resets the spinner to the default amount in the current units for this instrument's
        // type.
        InstrumentsType type = InstrumentsType.getType(getInstrument());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);
        getMediator().getAmountSpinnerComboBox().setValue(amountValue);
    }
    
    @Override
    public void updateTradability(InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();
        // Only status messages for this panel's instrument change the controls.
        if(message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            checkTickButtons();
        }
    }
    
    
    @Override
    protected void setMarketDepthVisible(boolean visible) {
        throw new IllegalStateException("Illegal method call");
    }
    
    @Override
    protected void refresh() {
        final MarketView marketView = (MarketView) GreedContext.get("marketView");
        // tradability state depends on instrument that chosen
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());
        // With no known status the instrument is treated as temporarily blocked, so trading
        // controls start disabled.
        if(instrumentState != null){
            setSubmitEnabled(instrumentState.getState());
        }else{
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
        }
        checkTickButtons();
        CurrencyMarketWrapper currentMarketState = marketView.getLastMarketState(getInstrumentAsString());
        onMarketState(currentMarketState);
    }
    
    @Override
    protected void setSubmitEnabled(TradabilityState state) {
        processInstrumentTradibility(getInstrument(), state);
        boolean tradingAllowed = (state == TradabilityState.TRADING_ALLOWED);
        
        mediator.getPlaceBidButton().setEnabled(tradingAllowed);
        mediator.getPlaceOfferButton().setEnabled(tradingAllowed);
        mediator.getAmountLabel().setEnabled(tradingAllowed);
        mediator.getAmountSpinnerComboBox().setEnabled(tradingAllowed);
        mediator.getAmountSpinnerComboBox().setEditable(tradingAllowed);
        // Any state other than allowed also clears the amount selection.
        if (state != TradabilityState.TRADING_ALLOWED) {
            mediator.getAmountSpinnerComboBox().setSelectedIndex(-1);
        }
        
        getMediator().getSlippageCheck().setEnabled(tradingAllowed);
        // The slippage spinner is enabled only when trading is allowed and the checkbox is ticked.
        getMediator().getSlippageSpinner().setEnabled(tradingAllowed && getMediator().getSlippageCheck().isSelected());
    }
    
    @Override
    protected void decorateTickButtons() {
        super.decorateTickButtons();
        
        // One listener instance is shared by both buttons and created for panel id 0.
        final MouseListener mouseListener = new TickButtonColorMouseListener(0L);
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }
    
    @Override
    public void onTickButtonColorChanged(final TickButtonColorEvent event) {
        // Only events for panel id 0 are applied, matching the id given to the mouse listener.
        if (event.getPanelId() != 0L) {
            return;
        }
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
    }
    
}
