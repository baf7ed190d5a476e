package com.dalralix.dds2.greed.gui.component.orders;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;

/**
 * Told when the submit button of a conditional order panel is pressed, with the order group built
 * from the panel.
 */
public interface SubmitActionListener {
    void submitButtonPressed(OrderGroupMessage orderGroup);
}
