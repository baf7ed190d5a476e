// Stand-in for the transport message library (outside code): a ping with a payload, answered by a PingResponseMessage with the same request id.
package com.dalralix.dds4.transport.msg.system;

public class PingRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private byte[] pingData;
    private long requestTime;
    private String requestId;

    public byte[] getPingData() {
        return pingData;
    }

    public void setPingData(byte[] pingData) {
        this.pingData = pingData;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
