// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.Instrument;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.JComponent;

public interface JFOrderAmountPanel extends JFComponent<JComponent> {
    BigDecimal getValueInMillions();
    BigDecimal getValueInUnits();
    void setValueInUnits(BigDecimal valueInUnits);
    boolean isValidValue();
    void setInstrument(Instrument instrument);
    void addActionListener(ActionListener listener);
    void setSelectable(boolean selectable);
    boolean isSelected();
    void setSelected(boolean selected);
    void addSelectableItemListener(ItemListener itemListener);
}
