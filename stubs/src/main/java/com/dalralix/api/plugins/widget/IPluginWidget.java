// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.widget;

import javax.swing.JComponent;

public interface IPluginWidget {
    JComponent getContentPanel();
    void addPluginWidgetListener(PluginWidgetListener listener);
    void removePluginWidgetListener(PluginWidgetListener listener);
}
