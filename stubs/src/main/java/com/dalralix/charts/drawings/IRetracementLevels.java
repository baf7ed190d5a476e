// Stand-in for the charts library's retracement drawings (outside code): drawings with a list of levels.
package com.dalralix.charts.drawings;

import java.util.List;

public interface IRetracementLevels {
    /** Each level is {value, label, colour}. */
    void setLevels(List<Object[]> levels);
}
