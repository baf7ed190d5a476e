package com.dalralix.dds2.greed.gui.component.dialog.order.custom;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Places a bid (buy) or an offer (sell) of the instrument at a price the user chooses: amount and
 * price start from the market, Refresh takes the best price of the side again, Submit sends the
 * request and Cancel then withdraws it while it waits. The line under the inputs tells where the
 * price stands against that best price, in pips.
 */
public class CustomRequestDialog extends CommonDialog {
    private static final long serialVersionUID = 1L;

    private final OfferSide offerSide;
    private final Instrument instrument;
    private final CustomRequestPanelMediator mediator = new CustomRequestPanelMediator();
    private final CustomRequestPanelDecorator decorator = new CustomRequestPanelDecorator();
    private final JLocalizableLabel bidOfferLine = new JLocalizableLabel();
    private String placedLabel;

    public CustomRequestDialog(OfferSide offerSide, String instrument) {
        super((Window) GreedContext.get(GreedContext.CLIENT_GUI), false);
        this.offerSide = offerSide;
        this.instrument = Instrument.fromString(instrument);
        setTitle(offerSide == OfferSide.BID ? "dialog.place.bid.title" : "dialog.place.offer.title");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        mediator.setDialog(this);
        mediator.setInitInstrument(this.instrument);
        mediator.setInitInstrumentsType(InstrumentsType.getType(this.instrument));
        JComponent panel = new CustomRequestPanelBuilder().build(mediator);
        bidOfferLine.setHorizontalAlignment(SwingConstants.CENTER);
        bidOfferLine.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 5));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(bidOfferLine, BorderLayout.SOUTH);
        decorator.decorate(mediator);
        setResizable(false);
        pack();
    }

    public Instrument getInstrument() {
        return instrument;
    }

    /** Called by the decorator: wires the buttons, fills in the market price and stops listening when closed. */
    public void decorate() {
        mediator.getSubmitButton().addActionListener(e -> submit());
        mediator.getRefreshButton().addActionListener(e -> refreshPrice());
        mediator.getCancelButton().addActionListener(e -> cancel());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                decorator.dispose();
            }
        });
        mediator.getPriceField().setInstrument(instrument);
        refreshPrice();
    }

    /** Shows the side, the price and its distance in pips from the best price of that side. */
    public void drawBidOfferLine() {
        BigDecimal price = mediator.getPriceField().getValue();
        BigDecimal best = getBestPrice();
        if (price == null || best == null) {
            bidOfferLine.setText(null);
            return;
        }
        BigDecimal pips = price.subtract(best).divide(BigDecimal.valueOf(instrument.getPipValue()), 1, RoundingMode.HALF_EVEN);
        bidOfferLine.setTextParams(offerSide.name(), price.toPlainString(), pips.toPlainString());
        bidOfferLine.setText("custom.request.bid.offer.line");
    }

    private void refreshPrice() {
        BigDecimal best = getBestPrice();
        if (best != null) {
            mediator.getPriceField().setValue(best);
        }
        drawBidOfferLine();
    }

    private BigDecimal getBestPrice() {
        MarketView marketView = (MarketView) GreedContext.get(GreedContext.MARKET_VIEW);
        CurrencyOffer offer = marketView == null ? null : marketView.getBestOffer(instrument.toString(), offerSide);
        return offer == null ? null : offer.getPrice();
    }

    /** A bid buys and an offer sells, at the price in the field, for the amount in the spinner. */
    private void submit() {
        // the checks commit a valid typed price and amount, so they are the ones read below
        if (!mediator.getPriceField().isValidValue() || !mediator.getAmountSpinnerComboBox().validateEditor()) {
            return;
        }
        BigDecimal price = mediator.getPriceField().getValue();
        OrderMessageExt order = new OrderMessageExt();
        order.setInstrument(instrument.toString());
        order.setSide(offerSide == OfferSide.BID ? OrderSide.BUY : OrderSide.SELL);
        order.setDirection(OrderDirection.OPEN);
        order.setPlaceOffer(true);
        order.setPriceClient(price);
        order.setAmount(mediator.getAmountSpinnerComboBox().getAmountValueInMillions(instrument).multiply(GuiUtilsAndConstants.ONE_MILLION));
        OrderGroupMessage group = new OrderGroupMessage();
        group.setInstrument(instrument.toString());
        group.getOrders().add(order);
        PlatformInitUtils.setExtSysIdForOrderGroup(group);
        placedLabel = group.getExternalSysId();
        GreedContext.publishEvent(new OrderEntryAction(this, group, false));
        // the request waits at its price: cancel takes the place of refresh until the dialog is closed
        mediator.getSubmitButton().setEnabled(false);
        mediator.getRefreshButton().setVisible(false);
        mediator.getCancelButton().setVisible(true);
    }

    /** Withdraws the placed bid or offer while it still waits, then closes. */
    private void cancel() {
        for (OrderGroupMessage group : OrdersProvider.getInstance().getOrderGroups()) {
            OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
            if (placedLabel != null && placedLabel.equals(group.getExternalSysId()) && opening != null
                    && opening.getState() == OrderState.CREATED) {
                OrderMessageExt cancel = new OrderMessageExt();
                cancel.setOrderId(opening.getOrderId());
                cancel.setOrderGroupId(group.getOrderGroupId());
                cancel.setInstrument(group.getInstrument());
                cancel.setDirection(OrderDirection.OPEN);
                cancel.setSide(opening.getSide());
                cancel.setState(OrderState.CANCELLED);
                OrderGroupMessage request = new OrderGroupMessage();
                request.setOrderGroupId(group.getOrderGroupId());
                request.setInstrument(group.getInstrument());
                request.getOrders().add(cancel);
                GreedContext.publishEvent(new OrderEntryAction(this, request, false));
            }
        }
        dispose();
    }
}
