// Stand-in for the transport message library (outside code): subscribe or unsubscribe.
package com.dalralix.dds3.transport.msg.news;

public enum SubscribeRequestType {
    SUBSCRIBE, UNSUBSCRIBE
}
