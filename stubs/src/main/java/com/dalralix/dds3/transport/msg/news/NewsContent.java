// Stand-in for the transport message library (outside code): base of a news story's content.
package com.dalralix.dds3.transport.msg.news;

import java.io.Serializable;

public abstract class NewsContent implements Serializable {
    private static final long serialVersionUID = 1L;
}
