/*
 * Callback contract with two notifications, each receiving the transport client, around
 * authorization.
 */
package com.dalralix.dds2.greed.connection;

import com.dalralix.dds4.transport.common.mina.ITransportClient;

public interface ITransportPlatformEvents {
    void authorizedStarted(ITransportClient client);

    void authorizedFinished(ITransportClient client);
}
