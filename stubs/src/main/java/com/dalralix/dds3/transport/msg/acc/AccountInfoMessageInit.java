// Stand-in for the transport message library (outside code): the first account message of a session, with the rounding of the account currency
// and the server's disclaimers with the user's answers.
package com.dalralix.dds3.transport.msg.acc;

import com.dalralix.dds3.transport.msg.dfs.Disclaimer;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoMessageInit extends AccountInfoMessage {
    private static final long serialVersionUID = 1L;

    private Integer baseCcyRnd;
    private final List<Disclaimer> disclaimers = new ArrayList<>();

    public List<Disclaimer> getDisclaimers() {
        return disclaimers;
    }

    public Integer getBaseCcyRnd() {
        return baseCcyRnd;
    }

    public void setBaseCcyRnd(Integer baseCcyRnd) {
        this.baseCcyRnd = baseCcyRnd;
    }
}
