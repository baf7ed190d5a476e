// Stand-in for the charts library's chart template storage (outside code): makes charts from a template.
package com.dalralix.charts.main.interfaces;

import com.dalralix.charts.persistence.ChartBean;

public interface IChartTemplateSettingsStorage {
    /** A new bean with the template's settings; changing it leaves the template as it is. */
    ChartBean cloneChartBean(ChartBean chartBean);
}
