// Stand-in for the transport message library (outside code): the first account message of a session, with the rounding of the account currency.
package com.dalralix.dds3.transport.msg.acc;

public class AccountInfoMessageInit extends AccountInfoMessage {
    private static final long serialVersionUID = 1L;

    private Integer baseCcyRnd;

    public Integer getBaseCcyRnd() {
        return baseCcyRnd;
    }

    public void setBaseCcyRnd(Integer baseCcyRnd) {
        this.baseCcyRnd = baseCcyRnd;
    }
}
