/*
 * Specializes the abstract confirmation dialog for a single order of a group. The constructor
 * passes the order's instrument to the superclass, or the group's when the order has none, stores
 * both messages and then calls build. buildDataComponent fills a details box with the side, amount
 * and instrument line and an optional price line. The two key methods name the button texts.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Frame;
import java.math.BigDecimal;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Confirmation of an action on one order of a group: it shows the order's side, amount and
 * instrument and its price, under the live bid/ask of the instrument.
 */
public class OrderCommonConfirmationDialog extends AbstractConfirmationDialog {
    private static final long serialVersionUID = 1L;

    protected final OrderMessage order;
    protected final OrderGroupMessage group;

    public OrderCommonConfirmationDialog(Frame owner, OrderMessage order, OrderGroupMessage group, String key) {
        super(owner, key, order.getInstrument() != null ? order.getInstrument() : group.getInstrument());
        this.order = order;
        this.group = group;
        // build comes last, so order and group are already set when any hook that reads them runs.
        build();
    }

    @Override
    protected JComponent buildDataComponent() {
        JComponent dataPanel = new TransparentPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        dataPanel.setBorder(new CommonRoundedBorder("border.details"));
        String localizedSide = LocalizationManager.getText(order.getSide() == OrderSide.BUY ? "combo.side.buy" : "combo.sede.sell");
        // A null amount shows as 0. stripTrailingZeros followed by toPlainString turns 1000.00
        // into "1000" and not "1E+3".
        BigDecimal amount = order.getAmount() == null ? BigDecimal.ZERO : order.getAmount();
        dataPanel.add(new JLocalizableLabel("preview.first.line",
            new Object[]{localizedSide, amount.stripTrailingZeros().toPlainString(), InstrumentUtils.getName(instrumentString)}));
        // A stop price wins over a limit price. With neither price, the price line is left out.
        BigDecimal price = order.getPriceStop() != null ? order.getPriceStop() : order.getPriceLimit();
        if (price != null) {
            dataPanel.add(new JLocalizableLabel("preview.price.line", new Object[]{price.toPlainString()}));
        }
        return dataPanel;
    }

    @Override
    protected String getSubmitButtonKey() {
        return "button.submit";
    }

    @Override
    protected String getCancelButtonKey() {
        return "button.cancel";
    }
}
