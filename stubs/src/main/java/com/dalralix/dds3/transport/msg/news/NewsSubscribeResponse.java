// Stand-in for the transport message library (outside code): the server's answer to a NewsSubscribeRequest: the state of each source it handled.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.Map;

public class NewsSubscribeResponse extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private Map<NewsSource, SubscribeRequestType> subscribeResult;

    public Map<NewsSource, SubscribeRequestType> getSubscribeResult() {
        return subscribeResult;
    }

    public void setSubscribeResult(Map<NewsSource, SubscribeRequestType> subscribeResult) {
        this.subscribeResult = subscribeResult;
    }
}
