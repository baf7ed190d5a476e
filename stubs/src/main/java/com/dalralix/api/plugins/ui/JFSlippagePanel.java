// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.Instrument;

import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface JFSlippagePanel extends JFComponent<JComponent> {
    boolean isValidValue();
    BigDecimal getLastValidValue();
    void setEnabled(boolean enabled);
    void setInstrument(Instrument instrument);
    void addChangeListener(ChangeListener changeListener);
}
