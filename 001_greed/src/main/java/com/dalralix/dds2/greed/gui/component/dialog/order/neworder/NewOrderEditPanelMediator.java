/*
 * Holds what a new-order edit dialog shares with NewOrderEditPanelDecorator: the dialog itself
 * plus initial values set before decorate runs. The decorator reads the dialog for the instrument,
 * for its window listener and for disposal. It reads the stop direction, stop price and limit flag
 * when it locks the entry panel.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.neworder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;

public class NewOrderEditPanelMediator extends AbstractMarketMediator    {

    /**
     * Must be set before the decorator runs, since the decorator's getInstrument and closeDialog
     * both read it.
     */
    private NewOrderEditDialog dialog;
    private Instrument initInstrument;
    private OrderSide initOrderSide;

    private String initLineName;
    /**
     * These three are passed unchanged to lockEntryPriceAndStopDirection when the dialog is first
     * shown; if never set, they read as null, 0.0 and false.
     */
    private StopDirection initStopDirection;
    private double initStopPrice;
    private boolean initLimit;

    public void setDialog(NewOrderEditDialog dialog)    {
        this.dialog = dialog;
    }

    public NewOrderEditDialog getDialog()  {
        return dialog;
    }

    public Instrument getInitInstrument() {
        return initInstrument;
    }

    public void setInitInstrument(Instrument initInstrument) {
        this.initInstrument = initInstrument;
    }

    public OrderSide getInitOrderSide() {
        return initOrderSide;
    }

    public void setInitOrderSide(OrderSide initOrderSide) {
        this.initOrderSide = initOrderSide;
    }

    public String getInitLineName() {
        return initLineName;
    }

    public void setInitLineName(String initLineName) {
        this.initLineName = initLineName;
    }

    public StopDirection getInitStopDirection() {
        return initStopDirection;
    }

    public void setInitStopDirection(StopDirection initStopDirection) {
        this.initStopDirection = initStopDirection;
    }

    public double getInitStopPrice() {
        return initStopPrice;
    }

    public void setInitStopPrice(double initStopPrice) {
        this.initStopPrice = initStopPrice;
    }

    public boolean isInitLimit() {
        return initLimit;
    }

    public void setInitLimit(boolean initLimit) {
        this.initLimit = initLimit;
    }

}
