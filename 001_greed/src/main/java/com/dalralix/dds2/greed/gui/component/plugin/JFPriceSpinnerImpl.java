/*
 * Adapts a PriceSpinner built on a new PriceSpinnerModel to the plugin JFPriceSpinner interface.
 * Value, validity and instrument calls go straight to the spinner. setDefaultEntryPrice derives an
 * entry price from a bid/ask price, the stored pip offset for the instrument's type, and the order
 * direction.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.IEngine;
import com.dalralix.api.Instrument;
import com.dalralix.api.plugins.ui.JFPriceSpinner;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.PriceSpinnerModel;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JSpinner;
import javax.swing.SwingConstants;

class JFPriceSpinnerImpl extends AbstractJFComponent<JSpinner, PriceSpinner> implements JFPriceSpinner {

    JFPriceSpinnerImpl() {
        component.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected PriceSpinner createComponent() {
        return new PriceSpinner(new PriceSpinnerModel());
    }

    public BigDecimal getValue() {
        return component.getValue();
    }

    @Override
    public void setValue(BigDecimal value) {
        component.setValue(value);
    }

    @Override
    public boolean isValidValue() {
        return component.isValidValue();
    }

    @Override
    public BigDecimal getLastValidValue() {
        return component.getLastValidValue();
    }

    @Override
    public void setInstrument(Instrument instrument) {
        component.setInstrument(instrument);
    }

    @Override
    public void setDefaultEntryPrice(BigDecimal currentBidAskPrice, IEngine.OrderCommand orderCommand) {
        Instrument currentInstrument = component.getInstrument();
        ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        // The offset is stored in pips for each instrument type. It is turned into a price
        // distance by multiplying it by the instrument's pip value.
        BigDecimal pipsDifference = clientSettingsStorage.restoreEntryOffset(InstrumentsType.getType(currentInstrument));
        BigDecimal pipSize = BigDecimal.valueOf(currentInstrument.getPipValue());
        BigDecimal valueDifference = pipSize.multiply(pipsDifference);

        BigDecimal newPrice = currentBidAskPrice;
        // Buy limit and sell stop commands, in both variants, move the price down by the offset,
        // and every other command moves it up. For example, price 1.10000 with pip value 0.0001
        // and a 5 pip offset gives 0.0005: BUYLIMIT yields 1.09950 and BUYSTOP yields 1.10050.
        if (orderCommand == IEngine.OrderCommand.BUYLIMIT || orderCommand == IEngine.OrderCommand.BUYLIMIT_BYBID ||
                orderCommand == IEngine.OrderCommand.SELLSTOP || orderCommand == IEngine.OrderCommand.SELLSTOP_BYASK) {
            newPrice = newPrice.subtract(valueDifference);
        } else {
            newPrice = newPrice.add(valueDifference);
        }
        // The scale is the pip scale plus one, rounded half-even. With pip scale 4, a result of
        // 1.099505 becomes 1.09950.
        component.setValue(newPrice.setScale(currentInstrument.getPipScale() + 1, RoundingMode.HALF_EVEN));
    }
}
