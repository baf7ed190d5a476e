// Stand-in for the charts library's progress listener (outside code): told when a chart starts and stops loading.
package com.dalralix.charts.main.interfaces;

import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

public interface ProgressListener {
    void setProgress(boolean progress, TargetProcessEnum targetProcess);

    /** How far the loading has come, in percent. */
    void updatePercent(int percent);
}
