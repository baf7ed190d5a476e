/*
 * Connects the built panel to live data and keeps its widgets in step with the instrument's
 * tradability. decorate stores the mediator, prepares the tick buttons and dialog, redraws the
 * dialog's bid/offer line on every price change, registers with four controllers, shows the
 * initial instrument state, and fires the current tick-button color mode for the panel's group.
 * refresh, updateTradability and onMarketState all funnel into setSubmitEnabled, which enables the
 * form only when trading is allowed and swaps the amount widgets for edit mode. dispose removes
 * the same four registrations and drops the mediator.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.custom;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.math.BigDecimal;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CustomRequestPanelDecorator extends AbstractMarketDecorator {

    public void decorate(AbstractMarketMediator mediator) {

        // The mediator must be stored first, because every later step reaches the widgets through
        // getMediator.
        this.mediator = mediator;

        decorateTickButtons();
        decorateDialog();
        decoratePriceField();

        // Listeners are registered before the initial state is shown, so updates that arrive
        // afterward reach this panel.
        subscribe();
        showDefault();

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        TickButtonColorMode colorMode = tickButtonColorController.getModeForPanel(getMediator().getGroupId());
        // onTickButtonColorChanged applies an event only when its panel id is 0.
        tickButtonColorController.fireColorChanged(getMediator().getGroupId(), colorMode);
    }

    private void decoratePriceField() {
        getMediator().getPriceField().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Each value change of the price spinner triggers a redraw of the dialog's
                // bid/offer line.
                getMediator().getDialog().drawBidOfferLine();
            }
        });
    }

    @Override
    protected CustomRequestPanelMediator getMediator() {
        return (CustomRequestPanelMediator) mediator;
    }

    private void showDefault() {
        // This passes the dialog's own instrument, so it returns early when the combo already
        // shows that instrument and otherwise syncs the widgets to it. refresh then runs in either
        // case.
        instrumentSelected(getMediator().getGroupId(), getInstrument());
        refresh();

        ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        // When the stored setting is on, selectGodFor is called with null on the limitation panel.
        if (settingsStorage.restoreApplyTimeValidationToAllMarketOrders()) {
            getMediator().getLimitationPanel().selectGodFor(null);
        }
    }

    private void instrumentSelected(Long orderWidgetPanelID, Instrument instrument) {

        // The Long argument is unboxed here, so a null id throws NullPointerException. Events for
        // other groups are ignored.
        if (getMediator().getGroupId() != orderWidgetPanelID.longValue()) {
            return;
        }
        if (instrument == null) {
            return;
        }

        // Nothing is done when both the dialog and the combo already hold this instrument, so
        // repeated selections cause no redundant updates.
        if (instrument.equals(getInstrument())
                && instrument.equals(getMediator().getCurrencyPairComboBox().getSelectedInstrument())) {
            return;
        }

        getMediator().getTickerButtonsPanel().setInstrument(instrument);

        getMediator().getAmountSpinnerComboBox().changeSelectedInstrument(instrument);
        getMediator().getAmountTextField().setInstrument(instrument);
        // The text field copies the spinner's value only after the spinner has switched
        // instrument, so both show the same amount.
        getMediator().getAmountTextField().setValue(getMediator().getAmountSpinnerComboBox().getValue());
        getMediator().getAmountLabel().changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));

        getMediator().getCurrencyPairComboBox().setSelectedInstrument(instrument);

        refresh();

    }

    protected void refresh() {
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        // Status is looked up by the instrument's string form. When no status is known yet, the
        // panel is treated as temporarily blocked, so its widgets stay disabled until a status
        // arrives.
        InstrumentStatusUpdateMessage statusMessage = marketView.getInstrumentState(getInstrumentAsString());
        if (statusMessage != null) {
            setSubmitEnabled(statusMessage.getState());
        } else {
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
        }
        checkTickButtons();
    }

    public void setSubmitEnabled(TradabilityState state) {
        processInstrumentTradibility(getInstrument(), state);
        // Only TRADING_ALLOWED enables the widgets; every other state disables them.
        boolean doEnable = state == TradabilityState.TRADING_ALLOWED;

        // In edit mode the amount label and the refresh button stay disabled even when trading is
        // allowed. For example, allowed plus edit mode enables submit, price and limitation but
        // not refresh.
        getMediator().getAmountLabel().setEnabled(doEnable && !getMediator().isEditMode());

        if (getMediator().isEditMode()) {
            // The text field copies the spinner's value before the swap, so the shared cell keeps
            // the same amount after the spinner is hidden.
            getMediator().getAmountTextField().setValue(getMediator().getAmountSpinnerComboBox().getValue());
            getMediator().getAmountSpinnerComboBox().setVisible(false);
            getMediator().getAmountTextField().setVisible(true);
        } else {
            getMediator().getAmountSpinnerComboBox().setEnabled(doEnable);
            getMediator().getAmountSpinnerComboBox().setEditable(doEnable);

            getMediator().getAmountTextField().setVisible(false);
        }

        getMediator().getPriceLabel().setEnabled(doEnable);
        getMediator().getPriceField().setEnabled(doEnable);
        getMediator().getLimitationPanel().setEnabled(doEnable);
        getMediator().getSubmitButton().setEnabled(doEnable);
        getMediator().getRefreshButton().setEnabled(doEnable && !getMediator().isEditMode());
    }

    private void decorateDialog() {
        getMediator().getDialog().decorate();
    }

    @Override
    protected void decorateTickButtons() {
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
    }

    @Override
    protected void subscribe() {
        // Four registrations are made here, and dispose undoes each one.
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);
    }

    public void dispose() {
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.removeListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);

        // After this getMediator returns null, so no widget access is possible until decorate runs
        // again.
        mediator = null;
    }

    @Override
    protected Instrument getInstrument() {
        return getMediator().getDialog().getInstrument();
    }

    @Override
    protected String getInstrumentAsString() {
        // The string form is the key compared with event instruments and used for the market-view
        // lookup.
        return getInstrument().toString();
    }

    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.fireInstrumentSelected(getMediator().getGroupId(), selectedInstrument);
    }

    @Override
    public void quickieOrder(Instrument instrument, OrderSide side) {
    }

    public void lotAmountUnitsChanged() {
        // When amount units change, the spinner is reset to the amount that LotAmountChanger gives
        // for this instrument's type and the new units.
        InstrumentsType type = InstrumentsType.getType(getInstrument());
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);
        getMediator().getAmountSpinnerComboBox().setValue(amountValue);
    }

    public void onMarketState(CurrencyMarketWrapper state) {
        // A tick is pushed to the buttons only when the state names this panel's instrument and a
        // last tick exists.
        if (state != null && state.getInstrument() != null && state.getInstrument().equals(getInstrumentAsString())) {
            ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
            if (tick != null) {
                getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
            }
        }

        // A null state refreshes too, as does a state for this instrument. States for other
        // instruments change nothing.
        if (state == null
                || (state.getInstrument() != null && state.getInstrument().equals(getInstrumentAsString()))) {
            refresh();
        }
    }

    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        // Events for any panel id other than 0 are ignored.
        if (event.getPanelId() != 0)
            return;
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
    }

    public void updateTradability(InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();

        // This mirrors refresh for matching instruments: it sets the enable state from the message
        // and then rechecks the tick buttons.
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            checkTickButtons();
        }
    }

}
