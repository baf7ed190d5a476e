// Stand-in for the transport message library (outside code): what a NewsCommandMessage does to a news item.
package com.dalralix.dds3.transport.msg.news;

public enum CommandType {
    DELETE
}
