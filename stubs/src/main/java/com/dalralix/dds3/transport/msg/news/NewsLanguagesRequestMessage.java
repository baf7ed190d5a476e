// Stand-in for the transport message library (outside code): asks the server for the news languages.
package com.dalralix.dds3.transport.msg.news;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class NewsLanguagesRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;
}
