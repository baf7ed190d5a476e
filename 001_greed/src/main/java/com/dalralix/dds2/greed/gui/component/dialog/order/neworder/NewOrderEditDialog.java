package com.dalralix.dds2.greed.gui.component.dialog.order.neworder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.ui.components.dialog.CommonDialog;

import java.awt.Window;

import javax.swing.WindowConstants;

/**
 * New conditional order from a price line: the side, entry price and condition come from the line
 * and stay locked, the instrument is fixed; the decorator validates, confirms and sends the order,
 * and closes the dialog.
 */
public class NewOrderEditDialog extends CommonDialog {
    private static final long serialVersionUID = 1L;

    private final Instrument instrument;

    public NewOrderEditDialog(Instrument instrument, OrderSide side, String lineName, StopDirection stopDirection,
                              double stopPrice, boolean limit) {
        super((Window) GreedContext.get(GreedContext.CLIENT_GUI), false);
        this.instrument = instrument;
        setTitle("dialog.new.order.title");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        NewOrderEditPanelMediator mediator = new NewOrderEditPanelMediator();
        mediator.setDialog(this);
        mediator.setInitInstrument(instrument);
        mediator.setInitOrderSide(side);
        mediator.setInitLineName(lineName);
        mediator.setInitStopDirection(stopDirection);
        mediator.setInitStopPrice(stopPrice);
        mediator.setInitLimit(limit);
        setContentPane(new NewOrderEditPanelBuilder().build(mediator));
        new NewOrderEditPanelDecorator().decorate(mediator);
        pack();
        setResizable(false);
    }

    public Instrument getInstrument() {
        return instrument;
    }
}
