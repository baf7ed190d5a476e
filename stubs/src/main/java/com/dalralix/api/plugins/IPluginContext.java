// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins;

import com.dalralix.api.IChart;
import com.dalralix.api.IContext;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFUtils;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.WidgetProperties;

import java.beans.PropertyChangeListener;
import java.util.Set;

public interface IPluginContext extends IContext {
    IPluginWidget addWidget(String title, WidgetProperties properties);
    void removeWidget(IPluginWidget widget);
    void addConfigurationChangeListener(String parameter, PropertyChangeListener listener);
    void removeConfigurationChangeListener(String parameter, PropertyChangeListener listener);
    void stop();
    boolean isAutoTradingAllowed();
    UIFactory getUIFactory();
    JFUtils getUtils();
    Set<IChart> getCharts();
    Set<IChart> getCharts(Instrument instrument);
}
