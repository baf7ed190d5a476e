// Stand-in for the charts library's high/low listener (outside code): told each new high/low of an instrument.
package com.dalralix.charts.data.datacache.hl;

public interface ICommonHighLowListener {
    void highLowInfoUpdated(HighLowInfo highLowInfo);
}
