// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import java.math.BigDecimal;

import javax.swing.JSpinner;

public interface JFNumberSpinner extends JFComponent<JSpinner> {
    int getIntValue();
    void setValue(BigDecimal value);
    void setValue(int value);
    boolean isValidValue();
    BigDecimal getLastValidValue();
}
