/*
 * Base for market widget decorators: given a mediator that holds the widget's Swing components,
 * subclasses wire listeners onto those components and keep them in step with the instrument's
 * tradability, price and account state. decorate must run before any other method here, because
 * every method reaches components through the stored mediator. Tick, tradability and account state
 * are cached in fields fed by listener callbacks and filled lazily from shared context while still
 * null. Two paths drive the controls. refresh reads the market view, sets order inputs and the
 * alert panel through setSubmitEnabled, sets the tick buttons through checkTickButtons, then
 * replays the last market state. The three-argument overloads instead combine the cached state
 * through getShownState.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.decorator;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.component.dialog.order.custom.CustomRequestDialog;
import com.dalralix.dds2.greed.gui.component.quoter.IInstantOrderSubmitter;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.instant.CurrencyPairComboBoxBig;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.model.AccountInfoListener;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsListener;
import com.dalralix.dds2.greed.service.handler.instrument.ticks.IInstrumentTickListener;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IUpdateTradabilityListener;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateListener;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorListener;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.AccountState;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Timer;

/**
 * A single instance can be registered as listener for ticks, tradability, amount units, button
 * colours, market state and account info, and also serves as the submitter for the tick buttons.
 */
public abstract class AbstractMarketDecorator implements IInstantOrderSubmitter, IMarketStateListener,
        IUpdateTradabilityListener, ILotAmountUnitsListener, ITickButtonColorListener, IInstrumentTickListener,
        AccountInfoListener {

    /**
     * Null until decorate is called; every component accessor below dereferences it.
     */
    protected AbstractMarketMediator mediator;
    /** The last tick, tradability and account state known to the widget; null when not known yet. */
    protected ITick lastTick;
    protected TradabilityState lastTradabilityState;
    protected AccountState lastAccountState;

    /**
     * Stores the mediator whose components are decorated.
     *
     * @param mediator holder of the market widget components
     */
    public void decorate(AbstractMarketMediator mediator) {
        this.mediator = mediator;
    }

    protected abstract void subscribe();

    public abstract void dispose();

    protected abstract Instrument getInstrument();

    protected abstract String getInstrumentAsString();

    /** Tells the widgets of the mediator's group that the instrument was chosen. */
    protected void fireInstrumentSelected(Instrument instrument) {
        // The group id limits the event to widgets that share this mediator's group.
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(mediator.getGroupId(), instrument);
    }

    /** Keeps the last tick of the widget's instrument. */
    @Override
    public void onTickReceived(Instrument instrument, ITick tick) {
        // Ticks for other instruments are ignored, so lastTick only holds ticks for
        // getInstrument(); instrument must be non-null.
        if (instrument.equals(getInstrument())) {
            lastTick = tick;
        }
    }

    @Override
    public Instrument getListenedInstrument() {
        // Follows whatever instrument the subclass reports at call time.
        return getInstrument();
    }

    @Override
    public void onAccountInfo(AccountInfoMessage accountInfo) {
        // A null message clears the cache, so the next getLastAccountState call reloads the state
        // from the account manager.
        lastAccountState = accountInfo != null ? accountInfo.getState() : null;
    }

    /** The last tick of the instrument, taken from the feed while none has been received. */
    protected ITick getLastTick() {
        // If the feed provider also returns null, the field stays null and the feed is asked again
        // on the next call.
        if (lastTick == null) {
            lastTick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
        }
        return lastTick;
    }

    /** The last tradability of the instrument, taken from the market view while none has been received; null when unknown. */
    protected TradabilityState getTradabilityState() {
        if (lastTradabilityState == null) {
            // Looked up by the instrument's string form; a null message leaves the cache empty, so
            // the lookup repeats on the next call.
            lastTradabilityState = getTradabilityStateFrom(GreedContext.getMarketView().getInstrumentState(getInstrumentAsString()));
        }
        return lastTradabilityState;
    }

    /**
     * Null-safe extraction of the state from a status message; a null message gives null.
     */
    protected TradabilityState getTradabilityStateFrom(InstrumentStatusUpdateMessage message) {
        return message != null ? message.getState() : null;
    }

    /** The state of the account's last message, taken from the account statement while none has been received. */
    protected AccountState getLastAccountState() {
        // A null result leaves the cache empty, so the manager is asked again on the next call.
        if (lastAccountState == null) {
            AccountInfoMessage accountInfo = GreedContext.getAccountInfoMessageAWTManager().getLastAccountState();
            lastAccountState = accountInfo != null ? accountInfo.getState() : null;
        }
        return lastAccountState;
    }

    /**
     * The instrument's state as the widget shows it: temporarily blocked while the state or a price
     * is not known, or while the account may not trade.
     */
    private static TradabilityState getShownState(TradabilityState state, ITick tick, AccountState accountState) {
        // A null account state does not block; only a known non-OK account state or a missing tick
        // does.
        boolean blocked = tick == null || (accountState != null && accountState != AccountState.OK);
        // Example: ALLOWED with a tick and an OK account stays ALLOWED; the same with no tick
        // becomes TEMPORARY_BLOCKED; a null state always becomes TEMPORARY_BLOCKED; RESTRICTED
        // passes through unchanged even when blocked.
        return state == null || (blocked && state == TradabilityState.TRADING_ALLOWED) ? TradabilityState.TRADING_TEMPORARY_BLOCKED : state;
    }

    protected void setSubmitEnabled(TradabilityState state, ITick tick, AccountState accountState) {
        // Routes the combined state through the single-argument overload, so inputs and alerts
        // follow the same rules as refresh.
        setSubmitEnabled(getShownState(state, tick, accountState));
    }

    /** Locks the tick buttons while trading is not allowed or the amount is not valid. */
    protected void checkTickButtons(TradabilityState state, ITick tick, AccountState accountState) {
        TradabilityState shownState = getShownState(state, tick, accountState);
        // The trading state is always set, and the GUI state is refined only when the shown state
        // is ALLOWED: a valid amount unlocks the buttons, otherwise the state becomes
        // AMOUNT_VALUE_IS_NULL.
        mediator.getTickerButtonsPanel().setTradingState(TickerButtonsPanel.TickerButtonsPanelState.convertFrom(shownState));
        if (shownState == TradabilityState.TRADING_ALLOWED) {
            mediator.getTickerButtonsPanel().setGuiState(mediator.getAmountSpinnerComboBox().validateFocusedEditor()
                    ? TickerButtonsPanel.TickerButtonsPanelState.UNLOCKED : TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);
        }
    }

    protected AbstractMarketMediator getMediator() {
        return mediator;
    }

    protected void decorateCurrencyPairComboBox() {
        CurrencyPairComboBoxBig currencyPairComboBox = mediator.getCurrencyPairComboBox();
        currencyPairComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CurrencyPairComboBoxBig source = (CurrencyPairComboBoxBig) e.getSource();
                // The flag is raised while the event is fired, so any action the combo box emits
                // during that call returns here at once instead of firing again.
                if (source.isIgnoreAction()) {
                    return;
                }

                Instrument selectedInstrument = source.getSelectedInstrument();
                // Clearing the selection, or choosing the instrument already shown, fires nothing.
                if (selectedInstrument == null || selectedInstrument.equals(getInstrument())) {
                    return;
                }
                source.setIgnoreAction(true);
                fireInstrumentSelected(selectedInstrument);
                source.setIgnoreAction(false);
            }
        });
    }

    protected void decoratePlaceBidOfferButtons() {
        mediator.getPlaceBidButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String instrument = getInstrumentAsString();
                // Each click opens a new dialog for that side and places it at the clicked
                // button's screen position.
                CustomRequestDialog dialog = new CustomRequestDialog(OfferSide.BID, instrument);
                dialog.setLocation(mediator.getPlaceBidButton().getLocationOnScreen());
                dialog.setVisible(true);
            }
        });

        mediator.getPlaceOfferButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String instrument = getInstrumentAsString();
                CustomRequestDialog dialog = new CustomRequestDialog(OfferSide.ASK, instrument);
                dialog.setLocation(mediator.getPlaceOfferButton().getLocationOnScreen());
                dialog.setVisible(true);
            }
        });
    }

    protected void decorateTickButtons() {
        // This decorator acts as the amount holder for both buttons.
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(this);
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(this);
    }

    protected void decorateTickButtonsTimer() {
        final TickerButtonsPanel tickerButtonsPanel = mediator.getTickerButtonsPanel();
        Timer timer = tickerButtonsPanel.getTimer();
        // One-shot 2000 ms delay: once the timer is started, it fades the status label to fully
        // transparent and unlocks the buttons.
        timer.setInitialDelay(2 * 1000);
        timer.setRepeats(false);
        timer.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        tickerButtonsPanel.getStatusLabel().setAlpha(0f);
                        tickerButtonsPanel.getStatusLabel().repaint();
                        tickerButtonsPanel.setGuiState(TickerButtonsPanel.TickerButtonsPanelState.UNLOCKED);
                    }
                }
        );
        // update timer field
        tickerButtonsPanel.setTimer(timer);
    }

    protected void refresh() {
        // The cast fails unless the context entry is a MarketView.
        MarketView marketView = ((MarketView) GreedContext.get("marketView"));

        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());
        if (instrumentState != null) {
            // The market depth table is shown only when the state is TRADING_ALLOWED.
            setSubmitEnabled(instrumentState.getState());
            boolean tradingAllowed = instrumentState.getState() == TradabilityState.TRADING_ALLOWED;
            setMarketDepthVisible(tradingAllowed);
        } else {
            // unknown instrument state is treated as temporarily blocked
            setSubmitEnabled(TradabilityState.TRADING_TEMPORARY_BLOCKED);
            setMarketDepthVisible(false);
        }

        // bring the tick buttons in line with the new state
        checkTickButtons();

        CurrencyMarketWrapper currentMarketState = marketView.getLastMarketState(getInstrumentAsString());
        // Replays the last known market state through the listener method, so the widget catches
        // up without waiting for the next update.
        onMarketState(currentMarketState);
    }

    protected void setSubmitEnabled(TradabilityState state) {
        // Every control below, the alert text and the alert panel follow this single flag.
        boolean tradeAllowed = (state == TradabilityState.TRADING_ALLOWED);

        processInstrumentTradibility(getInstrument(), state);

        mediator.getPlaceBidButton().setEnabled(tradeAllowed);
        mediator.getPlaceOfferButton().setEnabled(tradeAllowed);
        mediator.getAmountLabel().setEnabled(tradeAllowed);
        mediator.getAmountSpinnerComboBox().setEnabled(tradeAllowed);
        mediator.getAmountSpinnerComboBox().setEditable(tradeAllowed);
        if (!tradeAllowed) {
            // Index -1 clears the chosen amount whenever trading is not allowed.
            mediator.getAmountSpinnerComboBox().setSelectedIndex(-1);
        }

        // state must be non-null, since a switch on a null enum throws NullPointerException.
        switch (state) {
            case TRADING_RESTRICTED:
                mediator.getAlertText().setText("trade.restricted");
                break;
            case TRADING_TEMPORARY_BLOCKED:
                // In live mode without the label flag, the phone label is passed as the message
                // parameter; otherwise the parameters are cleared so that ones from an earlier
                // call are not reused.
                if (GreedContext.isLive() && !GreedContext.IS_KAKAKU_LABEL) {
                    mediator.getAlertText().setTextParams(new Object[]{GuiUtilsAndConstants.LABEL_PHONE});
                } else {
                    mediator.getAlertText().setTextParams(null);
                }
                mediator.getAlertText().setText(AbstractMarketDecorator.getTRADE_TEMPORARY_BLOCKED());
                break;
            case TRADING_ALLOWED:
            default:
                // do nothing
                break;
        }

        // The panel is visible for any state other than ALLOWED; states with no case above keep
        // whatever alert text was set before.
        mediator.getNoTradeAlertPanel().setVisible(!tradeAllowed);
    }
    
    /**
     * The live key needs live mode, no label flag and phone trading; failing that, the label flag
     * alone selects the second key; all other cases get the generic key. Example: live mode with
     * the label flag set gives the second key.
     */
    protected static String getTRADE_TEMPORARY_BLOCKED() {
        if (GreedContext.isLive() && !GreedContext.IS_KAKAKU_LABEL && GreedContext.hasPhoneTrading()) {
            return "not.tradable.live.message";
        } else if (GreedContext.IS_KAKAKU_LABEL) {
            return "not.tradable.kakaku.message";
        } else {
            return "not.tradable.other.message";
        }
    }

    protected void setMarketDepthVisible(boolean visible) {
        mediator.getMarketDepthPanel().setMarketDepthTableVisible(visible);
    }

    protected void checkTickButtons() {
        MarketView marketView = ((MarketView) GreedContext.get("marketView"));

        // Unlike the three-argument overload, this reads tradability only from the market view and
        // ignores the tick and account state.
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(getInstrumentAsString());

        boolean tradable =
                instrumentState != null && instrumentState.getState() == TradabilityState.TRADING_ALLOWED;
        // amount value is good
        boolean amountValid =
                getMediator().getAmountSpinnerComboBox() != null &&
                        getMediator().getAmountSpinnerComboBox().validateFocusedEditor();
        // entry checked
        boolean entryChecked =
                getMediator().getConditionalOrderEntryPanel() != null &&
                        getMediator().getConditionalOrderEntryPanel().isEntryChecked();

        // determine current GUI state
        if (!tradable) {

            if (instrumentState == null) {
                // With no status known at all, both buttons are marked untradable directly instead
                // of converting a state.
                getMediator().getTickerButtonsPanel().getAskButton().setTradable(false);
                getMediator().getTickerButtonsPanel().getBidButton().setTradable(false);
            } else {
                // reflect the instrument's tradability state on the ticker buttons
                getMediator().getTickerButtonsPanel().setTradingState(TickerButtonsPanel.TickerButtonsPanelState.convertFrom(instrumentState.getState()));
            }

        } else if (amountValid && !entryChecked) {

            getMediator().getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.UNLOCKED);

        } else if (entryChecked) {

            getMediator().getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.TRADING_LOCKED);

        } else {

            getMediator().getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);

        }
    }

    protected void processInstrumentTradibility(Instrument instrument, TradabilityState tradabilityState) {
        TickerButtonsPanel tickerButtonsPanel = mediator.getTickerButtonsPanel();
        Instrument currentInstrument = getInstrument();
        // only the currently shown instrument affects the ticker buttons
        if (instrument != null && instrument.equals(currentInstrument)) {
            tickerButtonsPanel.setTradingState(TickerButtonsPanel.TickerButtonsPanelState.convertFrom(tradabilityState));
        }
    }

    protected void updateSubscribedInstruments(Set<Instrument> subscribedInstruments) {
        CurrencyPairComboBoxBig currencyPairComboBox = getMediator().getCurrencyPairComboBox();
        // Keeps the combo box on a subscribed instrument. An unsubscribed selection falls back to
        // the default when the default is subscribed, otherwise to the set's first element, or to
        // the default anyway when the set is empty.
        if (!InstrumentSubscriptionUtils.isInstrumentSubscribed(currencyPairComboBox.getSelectedInstrument())) {
            if (!InstrumentSubscriptionUtils.isInstrumentSubscribed(GreedContext.getDefaultInstrument())) {
                if (subscribedInstruments.size() == 0) {
                    currencyPairComboBox.setSelectedInstrument(GreedContext.getDefaultInstrument());
                } else {
                    // Example: with the selection and the default both unsubscribed and the set
                    // {Y, Z}, the element the set's iterator yields first is chosen.
                    currencyPairComboBox.setSelectedInstrument(subscribedInstruments.iterator().next());
                }
            } else {
                currencyPairComboBox.setSelectedInstrument(GreedContext.getDefaultInstrument());
            }
        }
        // Runs in every case, including when the selection was left unchanged.
        currencyPairComboBox.updateInstruments();
    }

}
