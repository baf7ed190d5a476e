// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.IEngine;
import com.dalralix.api.Instrument;

import java.math.BigDecimal;

import javax.swing.JSpinner;

public interface JFPriceSpinner extends JFComponent<JSpinner> {
    void setValue(BigDecimal value);
    boolean isValidValue();
    BigDecimal getLastValidValue();
    void setInstrument(Instrument instrument);
    void setDefaultEntryPrice(BigDecimal currentBidAskPrice, IEngine.OrderCommand orderCommand);
}
