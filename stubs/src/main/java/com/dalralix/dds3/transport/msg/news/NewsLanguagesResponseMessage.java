// Stand-in for the transport message library (outside code): the news languages and the default one.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.Set;

public class NewsLanguagesResponseMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private NewsLanguage defaultLanguage;
    private Set<NewsLanguage> languages;

    public NewsLanguage getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(NewsLanguage defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public Set<NewsLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(Set<NewsLanguage> languages) {
        this.languages = languages;
    }
}
