// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.Instrument;

import java.awt.event.ItemListener;

import javax.swing.JPanel;

public interface JFOrderTimeLimitationPanel extends JFComponent<JPanel> {
    Long getTimeValue();
    void setInstrument(Instrument instrument);
    void setSelectable(boolean selectable);
    boolean isSelected();
    void setSelected(boolean selected);
    void addSelectableItemListener(ItemListener itemListener);
}
