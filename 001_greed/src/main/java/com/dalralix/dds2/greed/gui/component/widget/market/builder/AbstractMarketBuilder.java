/*
 * Each build method makes one part of a market widget, stores its components on the mediator
 * through setters, and returns a container for the subclass to lay out. Components that need an
 * instrument when created get the platform default instrument. The tick buttons and the no-trade
 * alert share an instance through the mediator: buildTickButtonsPanel creates the alert, and
 * buildNoTradeAlertPanel moves that same instance instead of making a second one. buildAmountPanel
 * and buildConditionalPanel both set the amount label and spinner on the mediator, so the part
 * built last is the one the mediator keeps.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.builder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.marketdepth.MarketDepthPanel;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.quoter.SpreadLabel;
import com.dalralix.dds2.greed.gui.component.quoter.StatusLabel;
import com.dalralix.dds2.greed.gui.component.quoter.TickButton;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.instant.CurrencyPairComboBoxBig;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountLabel;
import com.dalralix.dds2.greed.gui.util.spinners.AmountJSpinner;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Builds the parts of a market widget (instrument picker, tick buttons, place bid/offer, amount,
 * conditional entry, market depth, no-trade alert) and registers each on the mediator. Subclasses
 * choose the parts and their order in build.
 */
public abstract class AbstractMarketBuilder {

    /**
     * Returns the root component of the widget, built from the parts below in the subclass's
     * chosen order.
     */
    public abstract JComponent build(AbstractMarketMediator mediator);

    protected JComponent buildInstrumentSelectionPanel(AbstractMarketMediator mediator) {
        // The picker carries the mediator's group id.
        CurrencyPairComboBoxBig comboBox = new CurrencyPairComboBoxBig(mediator.getGroupId());
        mediator.setCurrencyPairComboBox(comboBox);
        JComponent panel = new TransparentPanel(new BorderLayout());
        panel.add(comboBox, BorderLayout.CENTER);
        return panel;
    }

    /** The ask (buy) or bid (sell) button of the ticker panel. */
    protected TickButton createTickButton(OrderSide orderSide, Instrument instrument) {
        return new TickButton(orderSide, instrument);
    }

    /**
     * The bid button left and the ask button right with the spread between them, the status label
     * over both, and the no-trade alert below (shown by the decorators when trading is off).
     */
    protected JComponent buildTickButtonsPanel(AbstractMarketMediator mediator) {
        Instrument instrument = GreedContext.getDefaultInstrument();
        final TickerButtonsPanel tickerButtonsPanel = new TickerButtonsPanel();
        // SELL makes the bid button and BUY the ask button, both for the same default instrument.
        final TickButton bidButton = createTickButton(OrderSide.SELL, instrument);
        final TickButton askButton = createTickButton(OrderSide.BUY, instrument);
        SpreadLabel spreadLabel = new SpreadLabel();
        StatusLabel statusLabel = new StatusLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Added to the overlay first, so it is painted over the buttons when made visible.
        statusLabel.setVisible(false);

        // The layout places only the two buttons; their bounds come from ButtonsLayout.
        JComponent contentPanel = new TransparentPanel(new ButtonsLayout(bidButton, askButton));
        contentPanel.add(spreadLabel);
        contentPanel.add(bidButton);
        contentPanel.add(askButton);

        JComponent containerPanel = new TransparentPanel();
        containerPanel.setLayout(new OverlayLayout(containerPanel));
        containerPanel.add(statusLabel);
        containerPanel.add(contentPanel);

        tickerButtonsPanel.setLayout(new BoxLayout(tickerButtonsPanel, BoxLayout.Y_AXIS));
        tickerButtonsPanel.add(containerPanel);
        // The ticker panel is given each inner panel, button and label directly, not just as
        // children.
        tickerButtonsPanel.setContentPanel(contentPanel);
        tickerButtonsPanel.setContainerPanel(containerPanel);
        tickerButtonsPanel.setAskButton(askButton);
        tickerButtonsPanel.setBidButton(bidButton);
        tickerButtonsPanel.setSpreadLabel(spreadLabel);
        tickerButtonsPanel.setStatusLabel(statusLabel);
        // A 2000 ms timer with no listener attached, and not started here.
        tickerButtonsPanel.setTimer(new Timer(2000, null));
        tickerButtonsPanel.applyZoomMode();
        tickerButtonsPanel.setInstrument(instrument);
        mediator.setTickerButtonsPanel(tickerButtonsPanel);

        JComponent panel = new TransparentPanel(new BorderLayout());
        panel.add(tickerButtonsPanel, BorderLayout.CENTER);
        // createNoTradeAlertPanel also stores the alert on the mediator, where
        // buildNoTradeAlertPanel later looks for it.
        panel.add(createNoTradeAlertPanel(mediator), BorderLayout.SOUTH);
        return panel;
    }

    protected JComponent buildPlaceBidOfferPanel(AbstractMarketMediator mediator) {
        CommonButton placeBidButton = new CommonButton("button.place.bid");
        CommonButton placeOfferButton = new CommonButton("button.place.offer");
        // One row of two equal cells 2 px apart.
        JComponent panel = new TransparentPanel(new GridLayout(1, 2, 2, 0));
        // Leaves 2 px above the buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        panel.add(placeBidButton);
        panel.add(placeOfferButton);
        mediator.setPlaceBidButton(placeBidButton);
        mediator.setPlaceOfferButton(placeOfferButton);
        mediator.setPlaceBidOfferPanel(panel);
        return panel;
    }

    protected JComponent buildAmountPanel(AbstractMarketMediator mediator) {
        Instrument instrument = GreedContext.getDefaultInstrument();
        LotAmountLabel amountLabel = new LotAmountLabel(InstrumentsType.getType(instrument));
        AmountJSpinner amountJSpinner = AmountJSpinner.getInstance(instrument, true);
        amountJSpinner.setHorizontalAlignment(SwingConstants.RIGHT);
        AmountSpinnerComboBox amountSpinnerComboBox = new AmountSpinnerComboBox(amountJSpinner);
        mediator.setAmountLabel(amountLabel);
        mediator.setAmountSpinnerComboBox(amountSpinnerComboBox);
        // Same two-cell grid as the place bid/offer row.
        JComponent panel = new TransparentPanel(new GridLayout(1, 2, 2, 0));
        panel.add(amountLabel);
        panel.add(amountSpinnerComboBox);
        return panel;
    }

    protected JComponent buildConditionalPanel(AbstractMarketMediator mediator) {
        ConditionalOrderEntryPanel panel = new ConditionalOrderEntryPanel(GreedContext.getDefaultInstrument());
        mediator.setConditionalOrderEntryPanel(panel);
        // Replaces any label and spinner set by buildAmountPanel with the panel's own.
        mediator.setAmountLabel(panel.getAmountLabel());
        mediator.setAmountSpinnerComboBox(panel.getAmountSpinnerComboBox());
        return panel;
    }

    protected JComponent buildMarketDepthPanel(AbstractMarketMediator mediator) {
        MarketDepthPanel marketDepthPanel = new MarketDepthPanel(5,
                LotAmountChanger.getAmountUnits(GreedContext.getDefaultInstrument()));
        mediator.setMarketDepthPanel(marketDepthPanel);
        return marketDepthPanel;
    }

    /** The no-trade alert; the one made with the tick buttons moves here when it already exists. */
    protected JComponent buildNoTradeAlertPanel(AbstractMarketMediator mediator) {
        // Non-null once buildTickButtonsPanel or a previous call created the alert.
        JComponent panel = mediator.getNoTradeAlertPanel();
        if (panel == null) {
            return createNoTradeAlertPanel(mediator);
        }
        Container parent = panel.getParent();
        // Detached so the caller receives a component with no parent to add wherever it likes.
        if (parent != null) {
            parent.remove(panel);
        }
        return panel;
    }

    private JComponent createNoTradeAlertPanel(AbstractMarketMediator mediator) {
        JLocalizableLabel alertText = new JLocalizableLabel("not.tradable.other.message");
        alertText.setHorizontalAlignment(SwingConstants.CENTER);
        JComponent panel = new TransparentPanel(new BorderLayout());
        panel.add(alertText, BorderLayout.CENTER);
        // Starts hidden; nothing in this builder shows it.
        panel.setVisible(false);
        mediator.setAlertText(alertText);
        mediator.setNoTradeAlertPanel(panel);
        return panel;
    }

    /** Puts the bid button on the left half and the ask button on the right, 2 px apart. */
    private static final class ButtonsLayout implements LayoutManager {
        private final Component bid;
        private final Component ask;

        ButtonsLayout(Component bid, Component ask) {
            this.bid = bid;
            this.ask = ask;
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Dimension size = bid.getPreferredSize();
            // Twice the bid button's preferred width plus the 2 px gap; the ask button's own size
            // is not consulted.
            return new Dimension(size.width * 2 + 2, size.height);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Minimum equals preferred, so the layout asks for no less than two full buttons.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // A 202 px parent gives 100 px each, bid at 0 and ask at 102, filling it; at 203 px
            // the widths are still 100 and the last pixel stays empty.
            int width = (parent.getWidth() - 2) / 2;
            bid.setBounds(0, 0, width, parent.getHeight());
            ask.setBounds(width + 2, 0, width, parent.getHeight());
        }
    }
}
