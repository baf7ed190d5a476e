/*
 * Custom-painted price button for one side of an instrument: the buy side shows the ask and the
 * sell side the bid. onTick stores the new price and a small move code, which getCurrentColor maps
 * to one of four colours from the current colour set. paintComponent draws the gradient, the side
 * title, the split price and optional TN points from that state. A press goes through submit to
 * the amount holder's quickieOrder, unless the button is conditional, has no holder, is untradable
 * or is disabled.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;

/**
 * The bid (sell) or ask (buy) price button of a ticker panel. It paints the last price of its side,
 * coloured by the move against the price before, and sends a one-click market order through its
 * amount holder when pressed. The conditional-order variant only shows the price.
 */
public class TickButton extends JButton {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction: which quote is shown and whether presses are ignored.
     */
    private final OrderSide side;
    private final boolean conditional;

    private Instrument instrument;
    private IInstantOrderSubmitter amountHolder;
    private BigDecimal price;
    /**
     * Move code: 2 or -2 after a rise or fall, 1 or -1 while the price holds after one, and 0
     * before any change.
     */
    private int move;
    private boolean tradable = true;
    private boolean showTNPoints;
    private String tnPoint;
    private TickButtonState tickButtonState = TickButtonState.ZOOM100;
    private TickButtonColorSet tickButtonMode;

    public TickButton(OrderSide side, Instrument instrument) {
        this(side, instrument, false);
    }

    private TickButton(OrderSide side, Instrument instrument, boolean conditional) {
        this.side = side;
        this.instrument = instrument;
        this.conditional = conditional;
        // Starts with the MODE_6 colour pair for its side until setTickButtonMode replaces it.
        this.tickButtonMode = side == OrderSide.BUY ? TickButtonColorMode.MODE_6.getAsk() : TickButtonColorMode.MODE_6.getBid();
        // Swing's own background, border and focus painting are turned off so that paintComponent
        // draws the whole face.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        });
    }

    /** A button that shows the price of its side but sends no order when pressed. */
    public static TickButton getConditionalOrderButtonInstance(OrderSide side, Instrument instrument) {
        return new TickButton(side, instrument, true);
    }

    /** Sends the one-click order of this side to the amount holder, when there is one and trading is on. */
    void submit() {
        // All four conditions are checked at press time, so unsubscribe (which drops the holder)
        // or setTradable(false) stops orders at once.
        if (conditional || amountHolder == null || !tradable || !isEnabled()) {
            return;
        }
        amountHolder.quickieOrder(instrument, side);
    }

    public OrderSide getSide() {
        return side;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setAmountHolder(IInstantOrderSubmitter amountHolder) {
        this.amountHolder = amountHolder;
    }

    /** A new instrument forgets the prices of the old one. */
    public void setInstrument(Instrument instrument) {
        // Switching to a different instrument, or to null, clears the price and move so no colour
        // carries over; setting the same instrument keeps them.
        if (instrument == null || !instrument.equals(this.instrument)) {
            price = null;
            move = 0;
        }
        this.instrument = instrument;
        repaint();
    }

    /** Takes the ask (buy button) or bid (sell button) of the tick; ticks of other instruments are ignored. */
    public void onTick(Instrument instrument, ITick tick) {
        // Ticks are taken only for the current instrument; while none is set, all ticks are
        // ignored.
        if (instrument == null || !instrument.equals(this.instrument)) {
            return;
        }
        if (tick == null) {
            price = null;
            move = 0;
        } else {
            BigDecimal newPrice = BigDecimal.valueOf(side == OrderSide.BUY ? tick.getAsk() : tick.getBid());
            // The first price after a reset leaves the move at 0. For example, 1.1000 then 1.1002
            // sets 2, another 1.1002 sets 1, and then 1.1001 sets -2.
            if (price != null) {
                int compare = newPrice.compareTo(price);
                if (compare != 0) {
                    move = compare > 0 ? 2 : -2;
                } else if (move > 0) {
                    move = 1;
                } else if (move < 0) {
                    move = -1;
                }
            }
            price = newPrice;
        }
        repaint();
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setTradable(boolean tradable) {
        this.tradable = tradable;
        repaint();
    }

    public boolean isTradable() {
        return tradable;
    }

    public void setShowTNPoints(boolean showTNPoints) {
        this.showTNPoints = showTNPoints;
    }

    public void setTNPoint(String tnPoint) {
        this.tnPoint = tnPoint;
        repaint();
    }

    public void setTickButtonState(TickButtonState state) {
        this.tickButtonState = state;
        // All three sizes are fixed to the zoom level's size, so layouts cannot stretch or shrink
        // the button.
        setPreferredSize(state.getButtonSize());
        setMinimumSize(state.getButtonSize());
        setMaximumSize(state.getButtonSize());
    }

    public void setTickButtonMode(TickButtonColorSet mode) {
        if (mode != null) {
            this.tickButtonMode = mode;
            repaint();
        }
    }

    public TickButtonColorSet getTickButtonMode() {
        return tickButtonMode;
    }

    /** The colour of the last move: down, same after a fall, same after a rise, up. */
    TickButtonColor getCurrentColor() {
        // Code 0, before any move, falls through to the default and uses the same-after-rise
        // colour.
        switch (move) {
            case -2:
                return tickButtonMode.getDownColor();
            case -1:
                return tickButtonMode.getSameDownColor();
            case 2:
                return tickButtonMode.getUpColor();
            default:
                return tickButtonMode.getSameUpColor();
        }
    }

    /** Stops showing prices; the button sends no order afterwards. */
    public void unsubscribe() {
        // The instrument stays set, so a later tick of it shows a price again.
        amountHolder = null;
        price = null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the Graphics, so the hints, fonts and colours set here are discarded
        // by dispose and do not leak to the caller.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        TickButtonColor color = getCurrentColor();
        boolean active = tradable && isEnabled();
        // An untradable or disabled button is painted grey with dark grey text, whatever the move
        // colour.
        Color start = active ? color.getGradientStart() : Color.LIGHT_GRAY;
        Color end = active ? color.getGradientEnd() : Color.GRAY;
        g2.setPaint(new GradientPaint(0, 0, start, 0, h, end));
        g2.fillRoundRect(0, 0, w - 1, h - 1, 6, 6);
        g2.setColor(color.getInnerBorderColor());
        g2.drawRoundRect(1, 1, w - 3, h - 3, 6, 6);

        g2.setColor(active ? color.getTextColor() : Color.DARK_GRAY);
        g2.setFont(tickButtonState.getFontPriceSmall());
        String title = LocalizationManager.getText(side == OrderSide.BUY ? "tick.button.ask" : "tick.button.bid");
        g2.drawString(title, 6, g2.getFontMetrics().getAscent() + 3);

        if (price != null && instrument != null) {
            // The price is split into four pieces by the pip scale. The first is drawn small, the
            // second big, and the last two small and raised by half the big font's ascent.
            String[] parts = GuiUtilsAndConstants.splitPriceForRendering(price, instrument.getPipScale());
            FontMetrics small = g2.getFontMetrics(tickButtonState.getFontPriceSmall());
            FontMetrics big = g2.getFontMetrics(tickButtonState.getFontPriceBig());
            int width = small.stringWidth(parts[0]) + big.stringWidth(parts[1]) + small.stringWidth(parts[2] + parts[3]);
            // The price is centred on its total width, but never starts left of 2 pixels when it
            // is wider than the button.
            int x = Math.max(2, (w - width) / 2);
            int baseline = h - tickButtonState.getVolumeBarHeight();
            g2.drawString(parts[0], x, baseline);
            x += small.stringWidth(parts[0]);
            g2.setFont(tickButtonState.getFontPriceBig());
            g2.drawString(parts[1], x, baseline);
            x += big.stringWidth(parts[1]);
            g2.setFont(tickButtonState.getFontPriceSmall());
            g2.drawString(parts[2] + parts[3], x, baseline - big.getAscent() / 2);
        }
        // TN points are drawn only when they are turned on and a value has been set.
        if (showTNPoints && tnPoint != null) {
            g2.setColor(color.getTnPointsColor());
            g2.setFont(tickButtonState.getStatusFont());
            g2.drawString(tnPoint, 6, h - 4);
        }
        g2.dispose();
    }
}
