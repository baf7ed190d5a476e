// Stand-in for the transport message library (outside code): one disclaimer of the server (type, language, text, revision) and the user's answer to it.
package com.dalralix.dds3.transport.msg.dfs;

import java.io.Serializable;

public class Disclaimer implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long typeId;
    private String languageCode;
    private String text;
    private String revision;
    private String details;
    private boolean accepted;
    private DisclaimerAcceptAnswer answer;
    private String company;
    private String position;

    public DisclaimerAcceptAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(DisclaimerAcceptAnswer answer) {
        this.answer = answer;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getDetails() {
        return details;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
