// Stand-in for the charts library's chart settings storage (outside code): last active chart, retracement presets.
package com.dalralix.charts.persistence;

import com.dalralix.api.IChart;

import java.util.List;
import java.util.Map;

public interface IChartSettingsStorage {
    int getLastActiveChartPanelId();

    /** The name of the default level preset of a drawing kind, or null. */
    String getDefaultPresetName(IChart.Type type);

    /** Level presets of a drawing kind by name; each level is {value, label, colour}. */
    Map<String, List<Object[]>> restoreHorizontalRetracementPresets(IChart.Type type);
}
