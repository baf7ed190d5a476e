// Stand-in for the transport message library (outside code): the server's notice about an order: code, text and the ids it concerns.
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class NotificationMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private NotificationMessageCode code;
    private String text;
    private String externalSysId;
    private String orderGroupId;
    private String orderId;

    public NotificationMessageCode getCode() {
        return code;
    }

    public void setCode(NotificationMessageCode code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExternalSysId() {
        return externalSysId;
    }

    public void setExternalSysId(String externalSysId) {
        this.externalSysId = externalSysId;
    }

    public String getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(String orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
