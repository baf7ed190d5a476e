// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import com.dalralix.api.Instrument;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface JFInstrumentComboBox extends JFComponent<JComponent> {
    Instrument getSelectedInstrument();
    void setSelectedInstrument(Instrument instrument);
    void setLinkedWithOtherPanels(boolean linkedWithOtherPanels);
    void addActionListener(ActionListener listener);
}
