// Stand-in for the charts library's settings storage (outside code): the indicators that the platform has stored.
package com.dalralix.charts.persistence;

import java.util.List;

public interface SettingsStorage {
    List<EnabledIndicatorBean> getEnabledIndicators();
}
