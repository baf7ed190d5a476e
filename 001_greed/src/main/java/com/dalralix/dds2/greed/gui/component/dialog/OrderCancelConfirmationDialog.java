/*
 * A dialog confirming that an order should be cancelled, passing the order, its group and the
 * cancel title key to the shared order confirmation base; only the submit button's label key is
 * defined here.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.dds2.greed.model.MarketStateWrapperListener;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;

import java.awt.Frame;

public class OrderCancelConfirmationDialog extends OrderCommonConfirmationDialog implements MarketStateWrapperListener {
    private static final long serialVersionUID = 7429948326642853898L;

    public OrderCancelConfirmationDialog(Frame owner, OrderMessage order, OrderGroupMessage group) {
        super(owner, order, group, "dialog.order.cancel.title");
    }

    @Override
    protected String getSubmitButtonKey() {
        return "item.cancel.order";
    }
}
