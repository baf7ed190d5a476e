// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import java.awt.Component;
import java.awt.Dimension;

public interface JFComponent<SWING extends Component> {
    SWING getComponent();
    void setAllSizes(Dimension size);
}
