// Stand-in for the charts library's price-server link (outside code): whether the transport is online.
package com.dalralix.charts.data.datacache;

public interface ICurvesProtocolHandler {
    boolean isTransportClientOnline();
}
