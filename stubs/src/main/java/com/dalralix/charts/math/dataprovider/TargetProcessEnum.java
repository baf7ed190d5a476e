// Stand-in for the charts library's loading targets (outside code): what a chart is busy loading.
package com.dalralix.charts.math.dataprovider;

public enum TargetProcessEnum {
    LOADING_DATA, CALCULATING_INDICATORS
}
