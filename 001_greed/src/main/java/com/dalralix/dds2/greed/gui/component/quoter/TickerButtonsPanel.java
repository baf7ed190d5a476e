/*
 * Swing panel that shows an instrument's ask and bid tick buttons, a spread label between them and
 * a status label that explains why trading is locked. Ticks arrive through setInstrument or
 * onTick: the buttons are updated first, then the spread is turned into pips and the spread label
 * is re-centred on the content panel. Two layers of state are kept, a GUI lock state and a market
 * trading state, and a market state other than TRADING_ALLOWED overrides the GUI one; both reach
 * the widgets through setCurrentState. The buttons, labels, timer and panels come in through
 * setters and must be set before any tick, state or zoom call, since those methods dereference
 * them without null checks.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.FormattedPriceUtil;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.util.ImageFactory;

import java.awt.Dimension;
import java.math.BigDecimal;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Timer;

public class TickerButtonsPanel extends TransparentPanel implements IAppearanceThemeObservable {
    private static final long serialVersionUID = 1L;

    /**
     * Loaded once when the class loads and shared by the enum constants below, which pass them to
     * the status label.
     */
    public static final Icon STATUS_UNAVAILABLE = ImageFactory.getIcon("instant_unavailable.png");
    public static final Icon STATUS_RESTRICTED = ImageFactory.getIcon("instant_restricted.png");
    public static final Icon STATUS_CLOSED = ImageFactory.getIcon("instant_closed.png");
    public static final Icon STATUS_EXPIRED = ImageFactory.getIcon("instant_expired.png");

    /**
     * Weight splits the constants into two layers: 0 for states accepted by setGuiState and 1 for
     * states accepted by setTradingState. Each setter ignores constants of the other weight. Icon
     * and text are what the status label shows for that state.
     */
    public enum TickerButtonsPanelState {
        UNLOCKED(null, "", 0),
        AMOUNT_SECTION_DISABLED(null, "Switch the conditions panel on to unlock", 0),
        AMOUNT_VALUE_IS_NULL(null, "Type in the amount to unlock", 0),
        SLIPPAGE_VALUE_IS_NULL(null, "Type in the slippage to unlock", 0),
        TRADING_ALLOWED(null, "", 1),
        INSTR_EXPIRED(STATUS_EXPIRED, "Instrument expired", 1),
        TRADING_BREAK(STATUS_CLOSED, "Market closed", 1),
        TRADING_RESTRICTED(STATUS_RESTRICTED, "Instrument restricted", 1),
        TRADING_TEMPORARY_BLOCKED(STATUS_UNAVAILABLE, "Temporary unavailable", 1),
        TRADING_BLOCKED(STATUS_UNAVAILABLE, "", 1),
        TRADING_LOCKED(null, "", 0);

        private Icon icon;
        private String text;
        private int weight;

        private TickerButtonsPanelState(Icon icon, String text, int weight) {
            this.icon = icon;
            this.text = text;
            this.weight = weight;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public int getWeight() {
            return weight;
        }

        /**
         * False only for the four market restrictions listed; TRADING_BLOCKED and every weight-0
         * state count as tradable here.
         */
        public boolean isTradable() {
            return !(this == INSTR_EXPIRED ||
                    this == TRADING_BREAK ||
                    this == TRADING_RESTRICTED ||
                    this == TRADING_TEMPORARY_BLOCKED);
        }

        /**
         * Maps matching feed states one to one onto weight-1 constants; any other value gives
         * null, which setTradingState ignores. A null argument makes the switch throw
         * NullPointerException.
         */
        public static TickerButtonsPanelState convertFrom(TradabilityState tradabilityState) {
            switch (tradabilityState) {
                case INSTR_EXPIRED: return INSTR_EXPIRED;
                case TRADING_BREAK: return TRADING_BREAK;
                case TRADING_RESTRICTED: return TRADING_RESTRICTED;
                case TRADING_TEMPORARY_BLOCKED: return TRADING_TEMPORARY_BLOCKED;
                case TRADING_ALLOWED: return TRADING_ALLOWED;
                default: return null;
            }
        }
    }

    private JComponent contentPanel;
    private JComponent containerPanel;

    private TickButton askButton;
    private TickButton bidButton;
    private SpreadLabel spreadLabel;
    private StatusLabel statusLabel;

    private TickerButtonsPanelState guiState = TickerButtonsPanelState.UNLOCKED;
    private TickerButtonsPanelState tradingState = TickerButtonsPanelState.TRADING_ALLOWED;

    /**
     * Current zoom level; recalculateSpread reads its nominal spread label size, so it must match
     * the last setButtonsState call.
     */
    private TickButtonState buttonsState = TickButtonState.ZOOM100;

    /**
     * Supplied from outside; setCurrentState restarts it for the input-missing lock states and
     * stops it for all others, and timerSet records which of the two happened last.
     */
    private Timer timer;
    private boolean timerSet = false;

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public StatusLabel getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(StatusLabel statusLabel) {
        this.statusLabel = statusLabel;
    }

    public SpreadLabel getSpreadLabel() {
        return spreadLabel;
    }

    public void setSpreadLabel(SpreadLabel spreadLabel) {
        this.spreadLabel = spreadLabel;
    }

    public TickButton getAskButton() {
        return askButton;
    }

    public void setAskButton(TickButton askButton) {
        this.askButton = askButton;
    }

    public TickButton getBidButton() {
        return bidButton;
    }

    public void setBidButton(TickButton bidButton) {
        this.bidButton = bidButton;
    }

    public JComponent getContentPanel() {
        return contentPanel;
    }

    public void setContentPanel(JComponent contentPanel) {
        this.contentPanel = contentPanel;
    }

    public JComponent getContainerPanel() {
        return containerPanel;
    }

    public void setContainerPanel(JComponent containerPanel) {
        this.containerPanel = containerPanel;
    }

    /**
     * Pulls the last known tick from the default feed provider, gives the instrument and tick to
     * both buttons, then shows either the computed spread or the "--/-" placeholder.
     */
    public void setInstrument(Instrument instrument) {
        ITick tickData = instrument == null ? null : getInstrumentLastTickData(instrument);
        boolean tradable = (instrument != null) && getTradabilityState(instrument) == TradabilityState.TRADING_ALLOWED;

        askButton.setInstrument(instrument);
        askButton.onTick(instrument, tickData);

        bidButton.setInstrument(instrument);
        bidButton.onTick(instrument, tickData);

        // A tick is routed through the BigDecimal overload so the spread is computed the same way
        // as for live ticks.
        if (tickData != null) {
            BigDecimal ask = BigDecimal.valueOf(tickData.getAsk());
            BigDecimal bid = BigDecimal.valueOf(tickData.getBid());
            onTick(instrument, ask, bid);
        } else {
            spreadLabel.setText("--/-");
            recalculateSpread();
        }
    }


    /**
     * Reads the market view stored in GreedContext under "marketView" and looks up the latest
     * status message by instrument.toString(); null means no status has arrived yet.
     */
    private TradabilityState getTradabilityState(Instrument instrument) {
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        InstrumentStatusUpdateMessage instrumentStatusUpdateMessage = marketView.getInstrumentState(instrument.toString());
        if (instrumentStatusUpdateMessage == null) {
            return null;
        }
        return instrumentStatusUpdateMessage.getState();
    }

    /**
     * Null when no default feed provider exists; otherwise whatever the provider holds as the last
     * tick.
     */
    private ITick getInstrumentLastTickData(Instrument instrument) {
        FeedDataProvider fdp = FeedDataProvider.getDefaultInstance();
        ITick tick = (fdp != null) ? fdp.getLastTick(instrument) : null;
        return tick;
    }

    /**
     * Both buttons see the tick, null included, before the spread is updated; a null tick reaches
     * the other overload with null prices and shows the placeholder.
     */
    public void onTick(Instrument instrument, ITick tickData) {
        askButton.onTick(instrument, tickData);
        bidButton.onTick(instrument, tickData);

        if (tickData == null) {
            onTick(instrument, null, null);
            return;
        }
        BigDecimal ask = BigDecimal.valueOf(tickData.getAsk());
        BigDecimal bid = BigDecimal.valueOf(tickData.getBid());
        onTick(instrument, ask, bid);
    }

    /**
     * Spread in pips is (ask − bid) / pip value, for example ask 1.10025 and bid 1.10010 with pip
     * 0.0001 give 0.00015 / 0.0001 = 1.5, formatted with PRICE_FORMAT_1. instrument must be
     * non-null whenever both prices are.
     */
    public void onTick(Instrument instrument, BigDecimal ask, BigDecimal bid) {
        if ((ask != null) && (bid != null)) {
            BigDecimal spreadPrice = ask.subtract(bid);
            // divide without a MathContext throws ArithmeticException when the quotient has no
            // terminating decimal expansion; pip values that are powers of ten always terminate.
            BigDecimal spreadPips = spreadPrice.divide(BigDecimal.valueOf(instrument.getPipValue()));
            spreadLabel.setText(FormattedPriceUtil.PRICE_FORMAT_1.format(spreadPips));
        } else {
            spreadLabel.setText("--/-");
        }
        // Runs in both branches so the label width follows the new text.
        recalculateSpread();
    }

    /**
     * The weight-0 state is always stored but only shown while trading is null or TRADING_ALLOWED;
     * for example AMOUNT_VALUE_IS_NULL set during TRADING_BREAK is kept while "Market closed"
     * stays on screen, and appears once trading is allowed again. Only UNLOCKED counts as
     * tradable.
     */
    public void setGuiState(TickerButtonsPanelState state) {
        if (state != null && state.getWeight() == 0) {
            this.guiState = state;
            if (tradingState == null || tradingState == TickerButtonsPanelState.TRADING_ALLOWED) {
                setCurrentState(guiState, guiState == TickerButtonsPanelState.UNLOCKED);
            }
        }
    }

    /**
     * TRADING_ALLOWED re-applies the stored GUI state; any other weight-1 state is shown with
     * tradable false, so even TRADING_BLOCKED leaves the status label visible with its icon and
     * empty text.
     */
    public void setTradingState(TickerButtonsPanelState state) {
        if (state != null && state.getWeight() == 1) {
            this.tradingState = state;
            if (tradingState == TickerButtonsPanelState.TRADING_ALLOWED) {
                setCurrentState(guiState, guiState == TickerButtonsPanelState.UNLOCKED);
            } else {
                setCurrentState(tradingState, false);
            }
        }
    }

    public void setShowTNPoints(boolean showTNPoints) {
        bidButton.setShowTNPoints(showTNPoints);
        bidButton.repaint();
        askButton.setShowTNPoints(showTNPoints);
        askButton.repaint();
    }

    public void setTNPointsValues(String askTNPoints, String bidTNPoints) {
        askButton.setTNPoint(askTNPoints);
        bidButton.setTNPoint(bidTNPoints);
    }

    public void setButtonsState(TickButtonState state) {
        this.buttonsState = state;
        // Two button widths plus a 2-pixel gap, e.g. 100x40 buttons give 202x40 for both the
        // content and container panels.
        Dimension contentSize = new Dimension(state.getButtonSize().width * 2 + 2, state.getButtonSize().height);

        GuiUtils.setAllSizes(contentPanel, contentSize);
        GuiUtils.setAllSizes(containerPanel, contentSize);

        bidButton.setTickButtonState(state);
        bidButton.repaint();

        askButton.setTickButtonState(state);
        askButton.repaint();

        statusLabel.repaint();
        // The centre comes from contentPanel's current bounds; revalidate only runs at the end of
        // this method.
        int centerX = (int) contentPanel.getBounds().getCenterX();
        int centerY = (int) contentPanel.getBounds().getCenterY();

        spreadLabel.setFont(state.getSpreadLabelFont());
        spreadLabel.setSize(state.getSpreadLabelSize());
        // Centred horizontally with a 2-pixel allowance; the label's top edge sits at the
        // content's vertical middle.
        spreadLabel.setBounds(centerX - (spreadLabel.getWidth() + 2) / 2, centerY, spreadLabel.getWidth(), spreadLabel.getHeight());

        statusLabel.setFont(state.getStatusFont());

        // Full content width, with height equal to the volume bar height plus 35.
        GuiUtils.setAllSizes(statusLabel, new Dimension(contentSize.width, state.getVolumeBarHeight() + 35));

        // Overrides the width set above with the measured text width.
        recalculateSpread();
        revalidate();
    }

    public TickButtonState getButtonsState() {
        return buttonsState;
    }

    public void setButtonsMode(TickButtonColorSet bidMode, TickButtonColorSet askMode) {
        bidButton.setTickButtonMode(bidMode);
        askButton.setTickButtonMode(askMode);
    }

    /**
     * Only the two buttons are unsubscribed; the labels, timer and panels are left as they are.
     */
    public void dispose() {
        askButton.unsubscribe();
        bidButton.unsubscribe();
    }

    public boolean isTimerSet() {
        return timerSet;
    }

    /**
     * Resets the label to the zoom level's nominal size before measuring the text, then sets the
     * width to that text width. The label is centred horizontally on contentPanel with its top at
     * the vertical middle, and its height stays the nominal one.
     */
    private void recalculateSpread() {
        spreadLabel.setSize(buttonsState.getSpreadLabelSize());

        int textWidth = spreadLabel.getTextWidth();
        int centerX = (int) contentPanel.getBounds().getCenterX();
        int centerY = (int) contentPanel.getBounds().getCenterY();

        spreadLabel.setSize(textWidth, spreadLabel.getHeight());
        spreadLabel.setBounds(centerX - spreadLabel.getWidth() / 2, centerY, spreadLabel.getWidth(), spreadLabel.getHeight());
        spreadLabel.repaint();
    }

    /**
     * Applies the given state to the status label and the buttons. The
     * {@link TickerButtonsPanel.TickerButtonsPanelState#AMOUNT_SECTION_DISABLED},
     * {@link TickerButtonsPanel.TickerButtonsPanelState#AMOUNT_VALUE_IS_NULL} and
     * {@link TickerButtonsPanel.TickerButtonsPanelState#SLIPPAGE_VALUE_IS_NULL}
     * states disable the buttons and start the timer.
     */
    private void setCurrentState(TickerButtonsPanelState state, boolean tradable) {
        statusLabel.setIcon(state.getIcon());
        statusLabel.setText(state.getText());

        // The three input-missing lock states disable both buttons but keep them drawn as
        // tradable, and restart the timer each time one is applied.
        if (state == TickerButtonsPanelState.AMOUNT_SECTION_DISABLED ||
            state == TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL ||
            state == TickerButtonsPanelState.SLIPPAGE_VALUE_IS_NULL) {
            bidButton.setEnabled(false);
            askButton.setEnabled(false);

            //Chart trading panel shouldn't be grey-ied when its locked
            bidButton.setTradable(true);
            askButton.setTradable(true);

            timerSet = true;
            // Alpha is reset to fully opaque in both branches, whether the timer is started or
            // stopped.
            statusLabel.setAlpha(1.0F);
            timer.restart();
        } else {
            // Every other state stops the timer, re-enables both buttons and passes the caller's
            // tradable flag to them.
            timerSet = false;
            timer.stop();
            statusLabel.setAlpha(1.0F);
            statusLabel.repaint();

            bidButton.setTradable(tradable);
            askButton.setTradable(tradable);

            bidButton.setEnabled(true);
            askButton.setEnabled(true);
        }

        // Hidden only when tradable is true, which happens only for UNLOCKED with trading allowed.
        statusLabel.setVisible(!tradable);
    }

    /**
     * Maps the theme's zoom mode to a button state; modes not listed leave the current sizes
     * unchanged.
     */
    public void applyZoomMode() {
        IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();

        switch(themeManager.getCurrentZoomMode()) {
            case STANDARD:
                setButtonsState(TickButtonState.ZOOM100);
                break;
            case LARGE_110:
                setButtonsState(TickButtonState.ZOOM110);
                break;
            case LARGE_125:
                setButtonsState(TickButtonState.ZOOM125);
                break;
            case LARGE_150:
                setButtonsState(TickButtonState.ZOOM150);
                break;
            default:
                break;
        }
    }

    /**
     * Marks this panel as a validate root, so revalidate calls from inside it stop here instead of
     * walking up to ancestors.
     */
    @Override
    public boolean isValidateRoot() {
        return true;
    }

    /**
     * Theme changes have no effect on this panel.
     */
    public void applyNewTheme() {
    }
}
