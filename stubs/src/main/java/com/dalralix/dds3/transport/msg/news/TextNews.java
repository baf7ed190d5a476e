// Stand-in for the transport message library (outside code): a news story's text.
package com.dalralix.dds3.transport.msg.news;

public class TextNews extends NewsContent {
    private static final long serialVersionUID = 1L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
