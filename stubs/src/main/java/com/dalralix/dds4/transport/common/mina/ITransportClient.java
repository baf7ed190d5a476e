// Stand-in for the transport library (outside code): a client session with the server.
package com.dalralix.dds4.transport.common.mina;

public interface ITransportClient {
}
