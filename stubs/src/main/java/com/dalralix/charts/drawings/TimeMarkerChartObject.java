// Stand-in for the charts library's time marker drawing (outside code): a vertical line at one time, with a label key.
package com.dalralix.charts.drawings;

import com.dalralix.api.IChart;

public class TimeMarkerChartObject extends ChartObject {
    private final String localizationKey;

    public TimeMarkerChartObject(String key, long time, String localizationKey) {
        super(key, IChart.Type.TIMEMARKER, new long[] {time}, new double[] {0});
        this.localizationKey = localizationKey;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }
}
