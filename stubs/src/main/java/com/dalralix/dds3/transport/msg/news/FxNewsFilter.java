// Stand-in for the transport message library (outside code): the text part of a news subscription: hot only, keywords and languages.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.Set;

public class FxNewsFilter extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private boolean hot;
    private Set<String> keywords;
    private Set<String> languages;

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Set<String> getLanguages() {
        return languages;
    }

    public void setLanguages(Set<String> languages) {
        this.languages = languages;
    }
}
