// Stand-in for the transport message library (outside code): the user's answer to one disclaimer.
package com.dalralix.dds3.transport.msg.dfs;

import java.io.Serializable;

public class Disclaimer implements Serializable {
    private static final long serialVersionUID = 1L;

    private DisclaimerAcceptAnswer answer;
    private String company;
    private String position;

    public DisclaimerAcceptAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(DisclaimerAcceptAnswer answer) {
        this.answer = answer;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
