/*
 * Builds an always-on-top dialog around one order group: a ticker strip at the top, a details
 * panel in the middle and the buttons at the bottom. The instrument is the group's, or the opening
 * order's when the group has none. Callers may append lines to the details panel through
 * getAlertsPanel or addPreviewInfo. As a MarketStateWrapperListener, onMarketState refreshes the
 * ticker with the best bid and ask of that instrument. submit sets the flag, publishes an
 * OrderEntryAction with the group and the deferred-log choice, and then disposes. Cancel and the
 * close box only dispose.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketStateWrapperListener;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

/**
 * Modal confirmation of a new order group: the live bid/ask of its instrument, the preview lines
 * the caller adds, and, when built from a validation result, its warnings and the question whether
 * to go on. Submit publishes the order entry and closes; Cancel only closes. After the modal
 * setVisible returns, isOrderSubmited tells which it was.
 */
public class OrderConfirmationDialog extends CommonDialog implements MarketStateWrapperListener {
    private static final long serialVersionUID = 1L;

    private final OrderGroupMessage orderGroup;
    private final String instrumentString;
    /**
     * Starts with only its template key. It gets prices only once onMarketState sees a market for
     * this instrument.
     */
    private final JLocalizableLabel tickerLabel = new JLocalizableLabel("validation.ticker.string.tamplate");
    private final JComponent alertsPanel = new TransparentPanel();
    /**
     * Goes into the OrderEntryAction on submit. It stays false unless setDeferedTradeLog is called
     * before Submit is pressed.
     */
    private boolean deferedTradeLog;
    /**
     * Only submit sets this. Closing through Cancel or the close box leaves it false.
     */
    private boolean orderSubmited;

    /** Preview of an order that passed validation or was not validated. */
    public OrderConfirmationDialog(OrderGroupMessage orderGroup, Window owner) {
        this(orderGroup, null, owner, "dialog.order.preview.title");
    }

    /**
     * Validation dialog: the warnings of the result, under a title for a close or an edit of an
     * order when one of these flags is set.
     */
    public OrderConfirmationDialog(OrderGroupMessage orderGroup, ValidateOrder.OrderValidationBean validationBean, Window owner,
                                   boolean closeOrder, boolean editOrder) {
        this(orderGroup, validationBean, owner,
            closeOrder ? "dialog.order.close.title" : editOrder ? "dialog.order.edit.title" : "dialog.validation");
    }

    private OrderConfirmationDialog(OrderGroupMessage orderGroup, ValidateOrder.OrderValidationBean validationBean, Window owner,
                                    String titleKey) {
        super(owner, true);
        this.orderGroup = orderGroup;
        // The group must carry an instrument or at least one order; otherwise get(0) in
        // getOpeningOrder throws.
        this.instrumentString = orderGroup.getInstrument() != null ? orderGroup.getInstrument() : getOpeningOrder(orderGroup).getInstrument();
        setTitle(titleKey);
        build(validationBean);
    }

    public JComponent getAlertsPanel() {
        return alertsPanel;
    }

    /** Lines that callers add to the alerts panel themselves are sized in before it shows. */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            pack();
        }
        super.setVisible(visible);
    }

    /** Adds the preview line of the opening order: side, amount and instrument, and its price when it has one. */
    public void addPreviewInfo(OrderSide side, OrderGroupMessage orderGroup) {
        // The side comes from the caller and not from the opening order, so the line can show a
        // side that differs from the order's own.
        OrderMessage opening = getOpeningOrder(orderGroup);
        String localizedSide = LocalizationManager.getText(side == OrderSide.BUY ? "combo.side.buy" : "combo.sede.sell");
        // A null amount shows as 0, and 1000.00 is shown as plain "1000".
        BigDecimal amount = opening.getAmount() == null ? BigDecimal.ZERO : opening.getAmount();
        alertsPanel.add(new JLocalizableLabel("preview.first.line",
            new Object[]{localizedSide, amount.stripTrailingZeros().toPlainString(), InstrumentUtils.getName(instrumentString)}));
        BigDecimal price = opening.getPriceStop() != null ? opening.getPriceStop() : opening.getPriceLimit();
        if (price != null) {
            alertsPanel.add(new JLocalizableLabel("preview.price.line", new Object[]{price.toPlainString()}));
        }
        // Packs at once, so the dialog grows to fit each added line.
        pack();
    }

    public void addPreviewInfo(OrderGroupMessage orderGroup) {
        // This overload uses the opening order's own side.
        addPreviewInfo(getOpeningOrder(orderGroup).getSide(), orderGroup);
    }

    /** With true, the order entry is logged only once the server has answered. */
    public void setDeferedTradeLog(boolean deferedTradeLog) {
        this.deferedTradeLog = deferedTradeLog;
    }

    public boolean isOrderSubmited() {
        return orderSubmited;
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper market) {
        // A null market turns the ticker into dashes. A market for any other instrument leaves the
        // ticker as it was.
        if (market == null) {
            tickerLabel.setText("-- / --");
        } else if (instrumentString.equals(market.getInstrument())) {
            // The instrument's pip scale tells splitPriceForRendering where to cut each price into
            // its display parts.
            int pipScale = Instrument.fromString(instrumentString).getPipScale();
            String[] bid = GuiUtilsAndConstants.splitPriceForRendering(price(market.getBestOffer(OfferSide.BID)), pipScale);
            String[] ask = GuiUtilsAndConstants.splitPriceForRendering(price(market.getBestOffer(OfferSide.ASK)), pipScale);
            // Bid parts come first and ask parts after, in one array that fills the template's
            // parameters. For example, if each split gives three parts, bid fills slots 0 to 2 and
            // ask fills slots 3 to 5.
            String[] both = new String[bid.length + ask.length];
            System.arraycopy(bid, 0, both, 0, bid.length);
            System.arraycopy(ask, 0, both, bid.length, ask.length);
            tickerLabel.setTextParams(both);
            // Sets the template key again after the new parameters, so the label is rebuilt from
            // both.
            tickerLabel.setText("validation.ticker.string.tamplate");
        }
    }

    private static BigDecimal price(CurrencyOffer offer) {
        // A side with no offer prices as zero, so the ticker shows 0 for it.
        return offer != null ? offer.getPrice() : BigDecimal.ZERO;
    }

    private void build(ValidateOrder.OrderValidationBean validationBean) {
        JComponent content = new CommonPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        JComponent instrumentPanel = new TransparentPanel();
        instrumentPanel.setBorder(new CommonRoundedBorder("border.instrument"));
        instrumentPanel.add(tickerLabel);
        content.add(instrumentPanel, BorderLayout.NORTH);

        alertsPanel.setLayout(new BoxLayout(alertsPanel, BoxLayout.Y_AXIS));
        alertsPanel.setBorder(new CommonRoundedBorder("border.details"));
        // Only a validation result adds the short notice and one label per message. A plain
        // preview starts with an empty details panel for callers to fill.
        if (validationBean != null) {
            alertsPanel.add(new JLocalizableLabel("validation.short.message"));
            for (String message : validationBean.getMessages()) {
                alertsPanel.add(new CommonLabel(message));
            }
        }
        content.add(alertsPanel, BorderLayout.CENTER);

        JComponent southPanel = new TransparentPanel(new BorderLayout());
        // The question whether to go on appears only in the validation form.
        if (validationBean != null) {
            southPanel.add(new JLocalizableLabel("validation.question"), BorderLayout.NORTH);
        }
        JComponent buttonPanel = new TransparentPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
        JLocalizableButton submitButton = new CommonButton("button.validation.submit.orders", CommonButton.ButtonType.GREEN);
        JLocalizableButton cancelButton = new CommonButton("button.validation.cancel", CommonButton.ButtonType.RED);
        submitButton.addActionListener(e -> submit());
        cancelButton.addActionListener(e -> dispose());
        buttonPanel.add(submitButton);
        buttonPanel.add(cancelButton);
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        content.add(southPanel, BorderLayout.SOUTH);

        setContentPane(content);
        // The close box disposes without submitting, just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);
        pack();
    }

    private void submit() {
        orderSubmited = true;
        // The event carries this dialog as its source. Placing the order is left to whatever
        // handles OrderEntryAction.
        GreedContext.publishEvent(new OrderEntryAction(this, orderGroup, deferedTradeLog));
        dispose();
    }

    /** The order of the group that opens the position; the first one when none is marked as opening. */
    private static OrderMessage getOpeningOrder(OrderGroupMessage orderGroup) {
        OrderMessage opening = ProtocolUtils.getOpeningOrder(orderGroup);
        return opening != null ? opening : orderGroup.getOrders().get(0);
    }
}
