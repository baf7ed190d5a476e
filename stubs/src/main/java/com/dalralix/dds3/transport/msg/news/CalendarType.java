// Stand-in for the transport message library (outside code): kind of economic calendar; the names are those of the news filter's types.
package com.dalralix.dds3.transport.msg.news;

public enum CalendarType {
    ICC, IEP, IDC
}
