// Stand-in for the transport message library (outside code): one parameter of a strategy run on the server: its id and value.
package com.dalralix.transport.common.msg.strategy;

import java.io.Serializable;

public class StrategyParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Object value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
