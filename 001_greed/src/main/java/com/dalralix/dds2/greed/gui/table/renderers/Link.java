package com.dalralix.dds2.greed.gui.table.renderers;

/**
 * A table value that shows a text and leads to an address.
 */
public class Link {

    public final String text;
    public final String url;

    public Link(String text, String url) {
        this.text = text;
        this.url = url;
    }

    /** The text, or the address when there is no text. */
    @Override
    public String toString() {
        return text != null ? text : url == null ? "" : url;
    }
}
